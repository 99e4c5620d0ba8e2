/*
 * Text button with a trailing icon that shows whether color-blind mode is on, tinted to match the
 * label. The constructor loads both icons from the default atlas and adds the image after the
 * label in the button's table. After the checked state changes, onChange must be called to swap
 * the icon and reload the localized text. draw picks the font color for the button's current state
 * before rendering and applies it to both the label and the icon.
 */
package com.miriro.chronos.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.utils.Assets;

public class ColorBlindButton extends TextButton {

    TextureRegionDrawable on;
    TextureRegionDrawable off;
    private Image colorBlindImage;

    public ColorBlindButton(String text, TextButtonStyle style, Assets assets) {
        super(text, style);

        on = new TextureRegionDrawable(assets.manager.get(Assets.DEFAULT_ATLAS).findRegion(Assets.RegionName.BUTTON_COLOR_BLIND_MODE_ON.value));
        off = new TextureRegionDrawable(assets.manager.get(Assets.DEFAULT_ATLAS).findRegion(Assets.RegionName.BUTTON_COLOR_BLIND_MODE_OFF.value));

        getLabel().setFontScale(0.85f);
        getLabel().setAlignment(Align.left, Align.center);
        // The label and the image ignore touches, so input goes to the button itself.
        getLabel().setTouchable(Touchable.disabled);

        colorBlindImage = new Image(off, Scaling.none);
        colorBlindImage.setColor(getStyle().fontColor);
        colorBlindImage.setTouchable(Touchable.disabled);
        colorBlindImage.setAlign(Align.right);
        add(colorBlindImage);
        colorBlindImage.setTouchable(Touchable.disabled);
        getLabel().setTouchable(Touchable.disabled);
    }

    public Cell<Image> getImageCell() {
        return getCell(colorBlindImage);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color fontColor;
        // The first matching non-null style color wins, in this order: disabled, pressed, checked
        // (checked-over while hovered), hover, then the default. Example: a pressed button with no
        // downFontColor falls through to the checked or hover case.
        if (isDisabled() && getStyle().disabledFontColor != null) fontColor = getStyle().disabledFontColor;
        else if (isPressed() && getStyle().downFontColor != null) fontColor = getStyle().downFontColor;
        else if (isChecked() && getStyle().checkedFontColor != null)
            fontColor = (isOver() && getStyle().checkedOverFontColor != null) ? getStyle().checkedOverFontColor : getStyle().checkedFontColor;
        else if (isOver() && getStyle().overFontColor != null) fontColor = getStyle().overFontColor;
        else fontColor = getStyle().fontColor;
        // When no color is found, the label and the icon keep their last tint.
        if (fontColor != null) {
            getLabel().getStyle().fontColor = fontColor;
            colorBlindImage.setColor(fontColor);
        }
        super.draw(batch, parentAlpha);
    }

    public void onChange() {
        // Checked shows the "on" icon and unchecked the "off" icon; the text is the same localized
        // string in both cases.
        colorBlindImage.setDrawable(isChecked() ? on : off);
        setText(MyGame.myBundle.get(MyBundle.COLORBLIND_BUTTON.value));
    }

}
