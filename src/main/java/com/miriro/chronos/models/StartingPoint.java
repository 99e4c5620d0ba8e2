/*
 * Draws a non-interactive marker image one grid cell in size, tinted with the theme's primary orb
 * color and placed at a grid coordinate. It can animate in by scaling up from nothing after a
 * delay. The constructor positions and tints it, popIn queues the animation, and refreshColor
 * re-applies the current theme color.
 */
package com.miriro.chronos.models;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chronos.models.base.BaseEntity;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.GameplaySettings;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

public class StartingPoint extends Image implements BaseEntity{
    private final GridPoint2 gridPos;

    public StartingPoint(int x, int y, Assets assets, TextureAtlas atlas) {
        // Scaling.fit keeps the region's aspect ratio inside the square cell bounds set below.
        super(new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.DESTINATION.value)), Scaling.fit);
        refreshColor();
        setTouchable(Touchable.disabled);
        // The pop-in scale grows from the middle of the cell.
        setOrigin(Align.center);
        float cellSize = GameplaySettings.CELL_SIZE;
        // Grid (x, y) maps to pixels by multiplying by the cell size; for example, (2, 3) with a
        // 64-unit cell lands at (128, 192).
        setBounds(x*cellSize, y*cellSize, cellSize, cellSize);

        gridPos = new GridPoint2(x, y);
    }

    @Override
    public void refreshColor(){
        setColor(Utils.getTheme().getColor(Theme.Entity.ORB_PRIMARY));
    }

    protected SequenceAction getPopInActionImage(float startDelay) {
        SequenceAction action = new SequenceAction();
        // The instant scaleTo(0, 0) hides the image at once so it stays invisible through the
        // delay, then it grows to full size over 0.4 seconds, easing out.
        action.addAction(Actions.scaleTo(0, 0));
        action.addAction(Actions.delay(startDelay));
        action.addAction(Actions.scaleTo(1, 1, 0.4f, Interpolation.pow3Out));

        return action;
    }

    public void popIn(float startDelay) {
        addAction(getPopInActionImage(startDelay));
    }
}
