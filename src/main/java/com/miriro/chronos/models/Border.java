/*
 * Draws a wall-like outline inside one grid tile and acts as an immovable obstacle. The
 * constructor records which sides and corners to paint. Each frame, draw blends the theme colours
 * toward the background, then paints a 10-unit strip for each recorded side and a 10x10 square for
 * each recorded corner. A side strip gets a central opening when this tile and the neighbour
 * across that side share the same first trigger-button path entry, so the path appears to run
 * through the border. For collisions the border is always alive, blocks everything and never
 * kills.
 */
package com.miriro.chronos.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.chronos.components.LiveObjectsMap;
import com.miriro.chronos.enums.CollisionType;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.models.base.AbstractUnmovableActiveEntity;
import com.miriro.chronos.utils.GameplaySettings;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

import space.earlygrey.shapedrawer.ShapeDrawer;

public class Border extends AbstractUnmovableActiveEntity {

    /**
     * Sides and corners of the tile that get painted; the four sides may get path openings, and
     * the four corners are always drawn solid.
     */
    enum TileDirection {
        TOP,
        TOP_LEFT,
        LEFT,
        BOTTOM_LEFT,
        BOTTOM,
        BOTTOM_RIGHT,
        RIGHT,
        TOP_RIGHT
    }
    /**
     * Filled once in the constructor, with each flag adding at most one entry, so there are no
     * duplicates; draw only tests membership, so order does not matter.
     */
    private Array<TileDirection> tileDirections = new Array<>();
    private ShapeDrawer shapeDrawer;
    /**
     * Grid-indexed lists of trigger buttons whose paths cross each cell, shared with the caller.
     * Only the first entry of a cell is compared against its neighbour.
     */
    private Array<TriggerButton>[][] triggerButtonPathMap;
    /**
     * Reset on every draw to the tile colour blended toward the background. It fills the opening
     * behind the two border pieces.
     */
    private Color gapColor = new Color();

    public Border(int x, int y, ShapeDrawer shapeDrawer,
                  Array<TriggerButton>[][] triggerButtonPathMap,
                  boolean isRightOccupied, boolean isLeftOccupied,
                  boolean isTopOccupied, boolean isBottomOccupied,
                  boolean isTopRightOccupied, boolean isTopLeftOccupied,
                  boolean isBottomRightOccupied, boolean isBottomLeftOccupied) {
        // Passes no assets, atlas or drawable because a border has no image of its own; everything
        // is painted through shapeDrawer.
        super(String.format("Border (%s, %s)", x, y), x, y, null, null, null);
        this.shapeDrawer = shapeDrawer;
        this.triggerButtonPathMap = triggerButtonPathMap;

        // Each true flag marks a side or corner to paint.
        if (isRightOccupied) tileDirections.add(TileDirection.RIGHT);
        if (isLeftOccupied) tileDirections.add(TileDirection.LEFT);
        if (isTopOccupied) tileDirections.add(TileDirection.TOP);
        if (isBottomOccupied) tileDirections.add(TileDirection.BOTTOM);
        if (isTopRightOccupied) tileDirections.add(TileDirection.TOP_RIGHT);
        if (isTopLeftOccupied) tileDirections.add(TileDirection.TOP_LEFT);
        if (isBottomRightOccupied) tileDirections.add(TileDirection.BOTTOM_RIGHT);
        if (isBottomLeftOccupied) tileDirections.add(TileDirection.BOTTOM_LEFT);
    }

    /**
     * Nothing to cache, because drawWithLineOpenings reads the theme colours again on every frame.
     */
    @Override
    public void refreshColor() {

    }

    @Override
    public CollisionType getCollisionType(AbstractBaseActiveEntity collisionCandidate) {
        return CollisionType.EDGE;
    }

    /**
     * The batch is not used directly; all output goes through shapeDrawer.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        drawWithLineOpenings(parentAlpha);
    }

    /**
     * Each edge is a 10-unit strip inside the tile's bounds, and corners are 10x10 squares.
     */
    private void drawWithLineOpenings(float parentAlpha) {
        // Colours are fetched from the current theme each frame, so a theme switch shows up
        // without any refresh call.
        Color themeColor = Utils.getTheme().getColor(Theme.Entity.GAME_BORDER);
        Color tileColor = Utils.getTheme().getColor(Theme.Entity.GAME_TILE);
        Color bgColor = Utils.getTheme().getColor(Theme.Entity.GAME_BG);

        // Fading is done by blending toward the background colour rather than by transparency.
        // With parentAlpha 1 the colours stay as they are, and with 0 they become the background
        // colour.
        float antiAlpha = 1f - parentAlpha;

        // prepare gap color
        float r1 = tileColor.r;
        float g1 = tileColor.g;
        float b1 = tileColor.b;
        float a1 = tileColor.a;

        float r2 = bgColor.r;
        float g2 = bgColor.g;
        float b2 = bgColor.b;
        float a2 = bgColor.a;

        // Linear blend per channel. For example, r1 0.8, r2 0.2 and parentAlpha 0.25 give
        // antiAlpha 0.75 and 0.8 + (0.2 - 0.8) * 0.75 = 0.35.
        float n_r = r1 + (r2 - r1) * antiAlpha;
        float n_g = g1 + (g2 - g1) * antiAlpha;
        float n_b = b1 + (b2 - b1) * antiAlpha;
        float n_a = a1 + (a2 - a1) * antiAlpha;

        gapColor.set(n_r, n_g, n_b, n_a);

        // prepare border color
        r1 = themeColor.r;
        g1 = themeColor.g;
        b1 = themeColor.b;
        a1 = themeColor.a;

        r2 = bgColor.r;
        g2 = bgColor.g;
        b2 = bgColor.b;
        a2 = bgColor.a;

        n_r = r1 + (r2 - r1) * antiAlpha;
        n_g = g1 + (g2 - g1) * antiAlpha;
        n_b = b1 + (b2 - b1) * antiAlpha;
        n_a = a1 + (a2 - a1) * antiAlpha;

        // This becomes the default colour for the later filledRectangle calls that pass no colour
        // argument.
        shapeDrawer.setColor(n_r, n_g, n_b, n_a);

        // lt is half the opening width, so an opening is 4 times the path thickness wide and
        // centred on the side's midpoint.
        float lt = GameplaySettings.TRIGGER_BUTTON_PATH_THICKNESS * 2;

        // left
        if (tileDirections.contains(TileDirection.LEFT, false)) {
            // The && order means the neighbour is read only when this cell has path entries. In
            // that case the neighbour index, here x - 1, must lie inside the map, because it is
            // read without a bounds check.
            if (!triggerButtonPathMap[gridPos.x][gridPos.y].isEmpty() && !triggerButtonPathMap[gridPos.x - 1][gridPos.y].isEmpty()) {
                // The path passes through this side only when both cells start with the same
                // trigger button, compared with equals.
                if (
                        triggerButtonPathMap[gridPos.x][gridPos.y].first().equals(
                                triggerButtonPathMap[gridPos.x - 1][gridPos.y].first()
                        )
                ) {
                    // draw gap
                    shapeDrawer.filledRectangle(getX(), getY(), 10, getHeight(), gapColor);
                    // The gapColor strip above fills the whole side. These two border-coloured
                    // pieces each cover h/2 - lt from one end of a side of height h, so the span
                    // from h/2 - lt to h/2 + lt keeps the gap colour.
                    shapeDrawer.filledRectangle(getX(), getY(), 10, getHeight() / 2 - lt);
                    // The upper piece starts at the far edge of the opening, h/2 + lt, and runs to
                    // the top edge.
                    shapeDrawer.filledRectangle(getX(), getY() + getHeight() / 2 + lt, 10, getHeight() / 2 - lt);
                } else {
                    // draw full
                    shapeDrawer.filledRectangle(getX(), getY(), 10, getHeight());
                }
            } else {
                // draw full
                shapeDrawer.filledRectangle(getX(), getY(), 10, getHeight());
            }
        }

        // top
        if (tileDirections.contains(TileDirection.TOP, false)) {
            // Same test as the left side, against the cell above (y + 1). That index must exist
            // when this cell has path entries.
            if (!triggerButtonPathMap[gridPos.x][gridPos.y].isEmpty() && !triggerButtonPathMap[gridPos.x][gridPos.y + 1].isEmpty()) {
                if (
                        triggerButtonPathMap[gridPos.x][gridPos.y].first().equals(
                                triggerButtonPathMap[gridPos.x][gridPos.y + 1].first()
                        )
                ) {
                    // draw gap
                    shapeDrawer.filledRectangle(getX(), getY(Align.top) - 10, getWidth(), 10, gapColor);
                    // getY(Align.top) is the top edge, so the strip sits 10 units below it.
                    shapeDrawer.filledRectangle(getX(), getY(Align.top) - 10, getWidth() / 2 - lt, 10);
                    // The right piece starts past the opening at w/2 + lt and has the same length
                    // as the left piece, so the two end exactly at the tile edges.
                    shapeDrawer.filledRectangle(getX() + getWidth() / 2 + lt, getY(Align.top) - 10, getWidth() / 2 - lt, 10);
                } else {
                    // draw full
                    shapeDrawer.filledRectangle(getX(), getY(Align.top) -10, getWidth(), 10);
                }
            } else {
                // draw full
                shapeDrawer.filledRectangle(getX(), getY(Align.top) -10, getWidth(), 10);
            }
        }

        // right
        if (tileDirections.contains(TileDirection.RIGHT, false)) {
            // Same test against the cell to the right (x + 1). That index must exist when this
            // cell has path entries.
            if (!triggerButtonPathMap[gridPos.x][gridPos.y].isEmpty() && !triggerButtonPathMap[gridPos.x + 1][gridPos.y].isEmpty()) {
                if (
                        triggerButtonPathMap[gridPos.x][gridPos.y].first().equals(
                                triggerButtonPathMap[gridPos.x + 1][gridPos.y].first()
                        )
                ) {
                    // draw gap
                    shapeDrawer.filledRectangle(getX(Align.right) -10, getY(), 10, getHeight(), gapColor);
                    // getX(Align.right) is the right edge, so the strip sits 10 units left of it.
                    shapeDrawer.filledRectangle(getX(Align.right) -10, getY(), 10, getHeight() / 2 - lt);
                    shapeDrawer.filledRectangle(getX(Align.right) -10, getY() + getHeight() / 2 + lt, 10, getHeight() / 2 - lt);
                } else {
                    // draw full
                    shapeDrawer.filledRectangle(getX(Align.right) -10, getY(), 10, getHeight());
                }
            } else {
                // draw full
                shapeDrawer.filledRectangle(getX(Align.right) -10, getY(), 10, getHeight());
            }
        }

        // bottom
        if (tileDirections.contains(TileDirection.BOTTOM, false)) {
            // Same test against the cell below (y - 1). At y = 0 the read would fall outside the
            // map, so the bottom flag must not be set there when this cell has path entries.
            if (!triggerButtonPathMap[gridPos.x][gridPos.y].isEmpty() && !triggerButtonPathMap[gridPos.x][gridPos.y - 1].isEmpty()) {
                if (
                        triggerButtonPathMap[gridPos.x][gridPos.y].first().equals(
                                triggerButtonPathMap[gridPos.x][gridPos.y - 1].first()
                        )
                ) {
                    // draw gap
                    shapeDrawer.filledRectangle(getX(), getY(), getWidth(), 10, gapColor);
                    // The bottom strip sits on getY(), the tile's bottom edge, so no 10-unit
                    // offset is needed, unlike the top strip.
                    shapeDrawer.filledRectangle(getX(), getY(), getWidth() / 2 - lt, 10);
                    shapeDrawer.filledRectangle(getX() + getWidth() / 2 + lt, getY(), getWidth() / 2 - lt, 10);
                } else {
                    // draw full
                    shapeDrawer.filledRectangle(getX(), getY(), getWidth(), 10);
                }
            } else {
                // draw full
                shapeDrawer.filledRectangle(getX(), getY(), getWidth(), 10);
            }
        }

        // corners
        // top right
        if (tileDirections.contains(TileDirection.TOP_RIGHT, false)) shapeDrawer.filledRectangle(getX(Align.topRight) -10, getY(Align.topRight) -10, 10, 10);

        // top left
        if (tileDirections.contains(TileDirection.TOP_LEFT, false)) shapeDrawer.filledRectangle(getX(Align.topLeft), getY(Align.topLeft) -10, 10, 10);

        // bottom right
        if (tileDirections.contains(TileDirection.BOTTOM_RIGHT, false)) shapeDrawer.filledRectangle(getX(Align.bottomRight) -10, getY(Align.bottomRight), 10, 10);

        // bottom left
        if (tileDirections.contains(TileDirection.BOTTOM_LEFT, false)) shapeDrawer.filledRectangle(getX(Align.bottomLeft), getY(Align.bottomLeft), 10, 10);
    }

    /**
     * A border is never removed as dead.
     */
    @Override
    public boolean isAlive() {
        return true;
    }

    /**
     * Blocks every entity from every direction, whatever the live-object map holds.
     */
    @Override
    public boolean isBlocking(LiveObjectsMap liveObjectsMap, AbstractBaseActiveEntity abstractBaseActiveEntity, Direction direction) {
        return true;
    }

    /**
     * Stops movement but never kills on contact.
     */
    @Override
    public boolean isKillingAsStatic(AbstractBaseActiveEntity abstractBaseActiveEntity, Direction direction) {
        return false;
    }
}
