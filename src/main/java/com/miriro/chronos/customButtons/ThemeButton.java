/*
 * Text button that marks itself as selected with a thin bar in the font color, shown only while
 * checked. The bar is a stretched white pixel, added as a free actor at the button's origin and
 * outside the table layout. refreshSelectThemeSize must therefore be called to size the bar to the
 * label cell's width plus its horizontal padding, 10 units high.
 */
package com.miriro.chronos.customButtons;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chronos.utils.Assets;

public class ThemeButton extends TextButton {


    private Image selectedTheme;


    public ThemeButton(String text, TextButtonStyle style, Assets assets) {
        super(text, style);

        TextureRegionDrawable whiteDrawable = new TextureRegionDrawable(new TextureRegion(assets.unitPixelTextureWhite));

        selectedTheme = new Image(whiteDrawable, Scaling.stretch);
        selectedTheme.setColor(getStyle().fontColor);
        selectedTheme.setTouchable(Touchable.disabled);
        selectedTheme.setPosition(0, 0);
        selectedTheme.setVisible(false);
        addActor(selectedTheme);

    }

    public void refreshSelectThemeSize() {
        selectedTheme.setSize(getLabelCell().getPrefWidth() + getLabelCell().getPadX(), 10);
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Visibility is set after drawing, so a change in the checked state shows from the next
        // frame.
        selectedTheme.setVisible(isChecked());
    }
}
