/*
 * Text button whose trailing icon and localized label switch between show-grid and hide-grid
 * versions with the checked state. onChange applies the right version after a state change.
 * getMaxGridLabelWidth measures both labels so a layout can reserve room for the wider one. draw
 * chooses the font color from the button state and tints the label and the icon together before
 * the normal render.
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
import com.miriro.chronos.utils.Utils;

public class GridButton extends TextButton {

    TextureRegionDrawable showGrid;
    TextureRegionDrawable hideGrid;
    private Image gridImage;

    public GridButton(String text, TextButtonStyle style, Assets assets) {
        super(text, style);

        showGrid = new TextureRegionDrawable(assets.manager.get(Assets.DEFAULT_ATLAS).findRegion(Assets.RegionName.BUTTON_GRID_ON.value));
        hideGrid = new TextureRegionDrawable(assets.manager.get(Assets.DEFAULT_ATLAS).findRegion(Assets.RegionName.BUTTON_GRID_OFF.value));

        getLabel().setAlignment(Align.left);

        // Starts with the show-grid icon and the text given to the constructor. These match the
        // checked state only after onChange runs.
        gridImage = new Image(showGrid, Scaling.none);
        gridImage.setColor(getStyle().fontColor);
        gridImage.setTouchable(Touchable.disabled);
        gridImage.setAlign(Align.right);
        add(gridImage);

        gridImage.setTouchable(Touchable.disabled);
        getLabel().setTouchable(Touchable.disabled);
    }

    public Cell<Image> getGridCell() {
        return getCell(gridImage);
    }

    public float getMaxGridLabelWidth() {
        // Measuring swaps the text twice, then onChange restores the text for the current checked
        // state. Example: label widths of 80 and 95 return 95.
        setText(MyGame.myBundle.get(MyBundle.SHOW_GRID_BUTTON.value));
        float show = getLabel().getPrefWidth();
        setText(MyGame.myBundle.get(MyBundle.HIDE_GRID_BUTTON.value));
        float hide = getLabel().getPrefWidth();
        onChange();
        return Utils.max(show, hide);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color fontColor;
        // The first matching non-null style color wins, in this order: disabled, pressed, checked
        // (checked-over while hovered), hover, then the default.
        if (isDisabled() && getStyle().disabledFontColor != null) fontColor = getStyle().disabledFontColor;
        else if (isPressed() && getStyle().downFontColor != null) fontColor = getStyle().downFontColor;
        else if (isChecked() && getStyle().checkedFontColor != null)
            fontColor = (isOver() && getStyle().checkedOverFontColor != null) ? getStyle().checkedOverFontColor : getStyle().checkedFontColor;
        else if (isOver() && getStyle().overFontColor != null) fontColor = getStyle().overFontColor;
        else fontColor = getStyle().fontColor;
        if (fontColor != null) {
            getLabel().getStyle().fontColor = fontColor;
            gridImage.setColor(fontColor);
        }
        super.draw(batch, parentAlpha);
    }

    public void onChange() {
        gridImage.setDrawable(isChecked() ? showGrid : hideGrid);
        // Checked shows the show-grid icon and text; unchecked shows the hide-grid ones.
        setText(isChecked() ? MyGame.myBundle.get(MyBundle.SHOW_GRID_BUTTON.value) : MyGame.myBundle.get(MyBundle.HIDE_GRID_BUTTON.value));
    }

}
