/*
 * A scene2d group used as a backdrop layer. It is made untouchable, so neither it nor its children
 * take input, and transforms are switched off, so children draw without the group's own transform.
 */
package com.miriro.chronos.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import java.util.Random;

public class Background extends Group {

    private final String TAG = getClass().getSimpleName();
    private Random rand = new Random();
    private Color color = new Color(26f/255f, 26f/255f, 26f/255f, 1);

    public Background(TextureAtlas atlas) {
        setTouchable(Touchable.disabled);
        setTransform(false);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
    }

}
