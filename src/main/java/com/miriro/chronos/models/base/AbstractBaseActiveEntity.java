/*
 * Base scene2d group for an entity that occupies one square grid cell. Every position change ends
 * in setPosition(x, y), which re-derives the current cell from the actor's center and re-centers
 * two collision rectangles, a near-full edge box and a smaller center box. The starting cell is
 * fixed at construction, while the current cell is updated in place as the actor moves. An
 * optional image child fills the cell, and popIn animates the direct children into view.
 */
package com.miriro.chronos.models.base;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chronos.components.LiveObjectsMap;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.GameplaySettings;

public abstract class AbstractBaseActiveEntity extends Group implements BaseActiveEntity {
    protected final String TAG = this.getClass().getSimpleName();
    protected LiveObjectsMap liveObjectsMap;
    /**
     * Edge box side as a fraction of the cell; a 100 px cell gives a 96 px box.
     */
    protected final float EDGE_COLLISION_RATIO = 0.96f;
    /**
     * Center box shrinks below the edge ratio by 2.4 times the per-step velocity relative to the
     * cell size, so the center box scales with movement speed.
     */
    protected final float CENTER_COLLISION_RATIO =
            EDGE_COLLISION_RATIO
                    - ((GameplaySettings.VELOCITY_DELTA / GameplaySettings.CELL_SIZE) * 2.4f);
    private final String id;
    /**
     * Cell the entity was created in; it never changes after construction.
     */
    protected final GridPoint2 startingGridPos;
    /**
     * Live current cell, mutated in place on every move; callers of getGridPos hold this same
     * instance.
     */
    protected final GridPoint2 gridPos;
    // Graphics;
    protected TextureAtlas atlas;
    protected Assets assets;
    protected final Rectangle collisionRectangleCenter;
    protected final Rectangle collisionRectangleEdge;
    protected Image image;

    public AbstractBaseActiveEntity(
            String id,
            int gridX,
            int gridY,
            Assets assets,
            TextureAtlas atlas,
            TextureRegionDrawable image) {
        this.id = id;
        startingGridPos = new GridPoint2(gridX, gridY);
        gridPos = new GridPoint2(gridX, gridY);
        this.atlas = atlas;
        this.assets = assets;

        // Entities are moved by code and actions only, so they take no touch input.
        setTouchable(Touchable.disabled);
        setBounds(
                gridX * GameplaySettings.CELL_SIZE,
                gridY * GameplaySettings.CELL_SIZE,
                GameplaySettings.CELL_SIZE,
                GameplaySettings.CELL_SIZE);
        setOrigin(Align.center);
        // Children are drawn without a group transform, so the group's own scale and rotation do
        // not apply to them.
        setTransform(false);

        // collision rect center
        float sizeRatioMinusOneOverTwo = (1.0f - CENTER_COLLISION_RATIO) / 2f;
        float sizeAdjustment = sizeRatioMinusOneOverTwo * GameplaySettings.CELL_SIZE;
        collisionRectangleCenter =
                new Rectangle(
                        getX() + sizeAdjustment,
                        getY() + sizeAdjustment,
                        getWidth() * CENTER_COLLISION_RATIO,
                        getHeight() * CENTER_COLLISION_RATIO);
        // The center box is centered on the cell, so a 100 px cell at ratio 0.84 gives an 84 px
        // box inset 8 px on each side.
        collisionRectangleCenter.setCenter(getX(Align.center), getY(Align.center));

        // collision rect edge
        sizeAdjustment = ((1.0f - EDGE_COLLISION_RATIO) / 2f) * GameplaySettings.CELL_SIZE;
        collisionRectangleEdge =
                new Rectangle(
                        getX() + sizeAdjustment,
                        getY() + sizeAdjustment,
                        getWidth() * EDGE_COLLISION_RATIO,
                        getHeight() * EDGE_COLLISION_RATIO);
        collisionRectangleEdge.setCenter(getX(Align.center), getY(Align.center));

        // image ini
        if (image != null) {
            this.image = new Image(image, Scaling.fit);
            addActor(this.image);
            this.image.setWidth(getWidth());
            this.image.setHeight(getHeight());
            this.image.setOrigin(Align.center);
        }
    }

    public void setLiveObjectsMap(LiveObjectsMap liveObjectsMap) {
        this.liveObjectsMap = liveObjectsMap;
    }

    public GridPoint2 getStartingGridPos() {
        return startingGridPos;
    }

    public GridPoint2 getGridPos() {
        return gridPos;
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Floor of the center divided by the cell size: with 100 px cells and x = 240, the center
        // is 290, so the cell is 2; a center of -10 gives cell -1.
        int xGrid = MathUtils.floor(this.getX(Align.center) / GameplaySettings.CELL_SIZE);
        int yGrid = MathUtils.floor(this.getY(Align.center) / GameplaySettings.CELL_SIZE);
        gridPos.set(xGrid, yGrid);

        collisionRectangleCenter.setCenter(getX(Align.center), getY(Align.center));
        collisionRectangleEdge.setCenter(getX(Align.center), getY(Align.center));
    }

    /**
     * Move-to actions come in here and move-by actions through moveBy; both pass on to
     * setPosition(x, y) so the grid cell and collision rectangles follow them too.
     */
    @Override
    public void setPosition(float x, float y, int alignment) {
        super.setPosition(x, y, alignment);
        setPosition(getX(), getY());
    }

    @Override
    public void moveBy(float x, float y) {
        setPosition(getX() + x, getY() + y);
    }

    /**
     * Places the bottom-left corner on the cell's corner and then snaps, which leaves the entity
     * exactly on that cell.
     */
    public void setGridPos(int gridX, int gridY) {
        this.setPosition(gridX * GameplaySettings.CELL_SIZE, gridY * GameplaySettings.CELL_SIZE);
        snapToGrid();
    }

    public void snapToGrid() {
        snapToGrid(null);
    }

    /**
     * Snaps to the cell that holds the given entity's center, or this entity's own center when the
     * argument is null. The bottom-left corner is set to that cell's corner.
     */
    public void snapToGrid(AbstractBaseActiveEntity entity) {
        int xGrid;
        int yGrid;
        if (entity == null) {
            xGrid = MathUtils.floor(this.getX(Align.center) / GameplaySettings.CELL_SIZE);
            yGrid = MathUtils.floor(this.getY(Align.center) / GameplaySettings.CELL_SIZE);
        } else {
            xGrid = MathUtils.floor(entity.getX(Align.center) / GameplaySettings.CELL_SIZE);
            yGrid = MathUtils.floor(entity.getY(Align.center) / GameplaySettings.CELL_SIZE);
        }

        this.setPosition(xGrid * GameplaySettings.CELL_SIZE, yGrid * GameplaySettings.CELL_SIZE);
        collisionRectangleCenter.setCenter(getX(Align.center), getY(Align.center));
        collisionRectangleEdge.setCenter(getX(Align.center), getY(Align.center));
    }

    public String getId() {
        return id;
    }

    public Rectangle getCollisionRectangleCenter() {
        return collisionRectangleCenter;
    }

    public Rectangle getCollisionRectangleEdge() {
        return collisionRectangleEdge;
    }

    /**
     * Only direct children are animated: labels fade in from transparent, and any other actor
     * scales up from zero.
     */
    public void popIn(float delay) {
        for (Actor actor : this.getChildren()) {
            if (actor instanceof Label) actor.addAction(getPopInActionLabel(delay));
            else actor.addAction(getPopInActionImage(delay));
        }
    }

    protected SequenceAction getPopInActionImage(float delay) {
        // Scale is set to zero first so the child stays hidden during the delay, then it grows to
        // full size over 0.4 s.
        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(Actions.scaleTo(0f, 0f));

        sequenceAction.addAction(Actions.delay(delay));

        float animationTimeS = .4f;
        sequenceAction.addAction(
                Actions.scaleTo(1f, 1f, animationTimeS, Interpolation.pow3Out));

        return sequenceAction;
    }

    protected SequenceAction getPopInActionLabel(float delay) {
        // Alpha is set to zero first so the label stays invisible during the delay before the 0.4
        // s fade.
        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(Actions.alpha(0f));

        sequenceAction.addAction(Actions.delay(delay));

        float animationTimeS = .4f;
        sequenceAction.addAction(
                Actions.fadeIn(animationTimeS, Interpolation.pow3Out));

        return sequenceAction;
    }
}
