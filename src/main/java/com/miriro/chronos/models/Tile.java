package com.miriro.chronos.models;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chronos.models.base.BaseEntity;
import com.miriro.chronos.utils.GameplaySettings;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

/**
 * Background cell image that is tinted with the theme's tile colour and never receives touches.
 */
public class Tile extends Image implements BaseEntity {
    private final GridPoint2 gridPos;
    TextureRegionDrawable drawableWithGrid, drawableWithoutGrid;

    /**
     * An Image used to represent a 1x1 gridspace on the board.
     *
     * @param x x coordinate on grid
     * @param y y coordinate on grid
     * @param width actor width
     * @param height actor height
     * @param drawableWithGrid default with grid already drawn
     * @param drawableWithoutGrid drawable without the grid already drawn in
     */
    public Tile(int x, int y, float width, float height,
                TextureRegionDrawable drawableWithGrid,
                TextureRegionDrawable drawableWithoutGrid) {
        // Stretch scaling fills the bounds exactly, whatever the region's aspect ratio.
        super(drawableWithGrid, Scaling.stretch);
        refreshColor();
        this.drawableWithGrid = drawableWithGrid;
        this.drawableWithoutGrid = drawableWithoutGrid;
        setTouchable(Touchable.disabled);
        setOrigin(Align.center);
        float cellSize = GameplaySettings.CELL_SIZE;
        // The position snaps to the grid, but the size comes from the caller rather than the cell
        // size. With a cell size of 64, cell (3, 2) sits at (192, 128).
        setBounds(x * cellSize,y * cellSize, width, height);


        gridPos = new GridPoint2(x,y);
    }

    public GridPoint2 getGridPos() {
        return gridPos;
    }

    @Override
    public void refreshColor() {
        setColor(Utils.getTheme().getColor(Theme.Entity.GAME_TILE));
    }
    /**
     * Allows you to specify whether or not the tile is drawn with the grid or without it.
     *
     * @param withGrid true to draw the tile with the grid
     */
    public void updateGrid(boolean withGrid) {
        setDrawable(withGrid ? drawableWithGrid : drawableWithoutGrid);
    }

    protected SequenceAction getPopInActionImage(float startDelay) {
        SequenceAction action = new SequenceAction();
        // Starts partly transparent at once: 0.4 for the dark theme and 0.8 otherwise. After the
        // delay it fades to full opacity over 0.4 s.
        action.addAction(Actions.alpha(Utils.getTheme().equals(Utils.DARK_THEME) ? 0.4f : 0.8f));
        action.addAction(Actions.delay(startDelay));
        action.addAction(Actions.alpha(1f, 0.4f));
        return action;
    }

    public void popIn(float startDelay) {
        addAction(getPopInActionImage(startDelay));
    }
}
