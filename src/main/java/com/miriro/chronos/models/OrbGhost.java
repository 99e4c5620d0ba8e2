/*
 * Replays a recorded list of moves as a ghost orb. act walks the MoveSequence one element per
 * frame: Float entries are waits, and Direction entries are moves checked against the live map by
 * BaseLevelController. After every element has been used and its wait has run out, the stop and
 * denied-move hooks raise a fading block, and isBlocking then reports true.
 * startMoveSequenceAction starts playback. timeTravel cancels it, animates the orb back to its
 * starting cell and revives it, so playback can be started again.
 */
package com.miriro.chronos.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chronos.components.LiveObjectsMap;
import com.miriro.chronos.components.MoveSequence;
import com.miriro.chronos.components.MoveSequenceElement;
import com.miriro.chronos.controllers.BaseLevelController;
import com.miriro.chronos.enums.CollisionType;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.models.base.AbstractBaseOrb;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.GameplaySettings;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

public class OrbGhost extends AbstractBaseOrb {
    
    public enum GhostType {
        PRIMARY,
        SECONDARY
    }

    private MoveSequence moveSequence;
    private boolean isSequenceStarted = false;
    private boolean isSequenceFinished = false;
    private int currentSequenceElementIndex = 0;
    /**
     * Seconds of wait still owed while negative. Each Float element subtracts its delay and act
     * adds the frame delta, so overshoot from one wait carries into the next instead of being
     * lost.
     */
    private float timer = 0;
    private TextureRegionDrawable ghostDrawable;
    private GhostType ghostType;
    /**
     * Set only when the block is raised at the end of playback, and cleared by timeTravel.
     */
    private boolean isBlocking;
    private Image block;
    private TextureRegionDrawable blockDrawable;

    public OrbGhost(String id, int x, int y, GhostType ghostType, Assets assets, TextureAtlas atlas, MoveSequence moveSequence, LiveObjectsMap liveObjectsMap) {
        super(
            id,
            x,
            y,
            assets,
            atlas, 
            new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.ORB_GHOST_MOVING.value)),
            new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.LITTLE_ORB.value))
        );

        // The ghost is driven only by its sequence and never reacts to touch.
        setTouchable(Touchable.disabled);
        this.moveSequence = moveSequence;
        this.ghostType = ghostType;
        this.liveObjectsMap = liveObjectsMap;        
        this.ghostDrawable = new TextureRegionDrawable(
                atlas.findRegion(Assets.RegionName.ORB_GHOST_MOVING.value));
        this.blockDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.ORB_GHOST_BLOCK.value));

        // Block overlay sized to the orb and kept hidden until playback has finished.
        this.block = new Image(blockDrawable, Scaling.fit);
        addActor(block);
        block.setWidth(getWidth());
        block.setHeight(getHeight());
        block.setOrigin(Align.center);
        block.setVisible(false);

        // Fade the ghost in
        getColor().a = 0;
        // The ghost stays transparent for 0.9 s and then fades in over 0.1 s.
        addAction(
            Actions.sequence(
                Actions.delay(0.9f),
                Actions.fadeIn(0.1f)
            )
        );

        // The override also colours the block, so the block must already exist when this runs.
        refreshColor();
    }

    @Override
    protected void onStopMoving() {
        tryToCreateBlock();
    }

    @Override
    protected void onActDeniedInput() {
        tryToCreateBlock();
    }

    /**
     * Runs only after playback is over and only while the orb is alive, and isBlocking stops
     * repeated stops from restarting the fade. Alpha and scale are reset because timeTravel leaves
     * the block shrunk to zero.
     */
    private void tryToCreateBlock() {
        if (isSequenceFinished && isAlive()  && !isBlocking) {
            isBlocking = true;
            this.block.getColor().a = 0;
            this.block.setScale(1.0f);
            this.block.setVisible(true);

            block.addAction(Actions.fadeIn(0.3f));
        }
    }

    /**
     * Restarts playback at the first element with no wait owed, and turns on the inherited emitter
     * flag.
     */
    public void startMoveSequenceAction() {
        resetSequence();
        isSequenceStarted = true;

        isEmitterShowing = true;
    } 

    @Override
    public void timeTravel() {
        // Cancels any pending fade-in or return move. isBlocking is cleared at once, so the orb
        // does not block while it travels back.
        clearActions();
        isTimeTraveling = true;
        isBlocking = false;

        resetSequence();
        // The orb stops where it is without snapping, so the moveTo below animates from its
        // current pixel position.
        stopMovingDontSnapToGrid();

        image.clearActions();
        image.setOrigin(Align.center);
        // The image shrinks over 0.225 s, waits 0.45 s, takes the ghost drawable and grows back
        // over 0.225 s, which is 0.9 s in total, as long as the return move.
        image.addAction(
            Actions.sequence(
                Actions.scaleTo(0, 0, 0.225f, Interpolation.pow3Out),
                Actions.delay(0.45f),
                Actions.run(() -> {
                    image.setDrawable(ghostDrawable);
                    // Restores this actor's own scale, not the image's scale, before the image
                    // grows back.
                    setScale(1);
                }),
                Actions.scaleTo(1, 1, 0.225f, Interpolation.pow3Out)
            )
        );

        block.clearActions();
        block.setOrigin(Align.center);
        // The block stays visible at zero scale, and tryToCreateBlock sets its scale back to 1.
        block.addAction(Actions.scaleTo(0, 0, 0.225f, Interpolation.pow3Out));

        if (getStartingGridPos().x != getGridPos().x || getStartingGridPos().y != getGridPos().y) {
            Vector2 moveDirection = new Vector2(getGridPos().x, getGridPos().y);
            // Points the little orb along the vector from the start cell to the current cell. For
            // example, start (2,3) and current (5,3) give (3,0), which is 0 degrees.
            littleOrb.setRotation(moveDirection.sub(getStartingGridPos().x, getStartingGridPos().y).angle());
            littleOrb.setVisible(true);
            littleOrb.clearActions();
            littleOrb.addAction(
                Actions.sequence(
                    Actions.scaleTo(1.2f, 0.5f, 0.225f, Interpolation.pow3Out),
                    Actions.scaleTo(1f, 1f, 0.67499995f, Interpolation.pow3Out)
                ));
        }

        // Slides back over 0.9 s. The grid position is reset and the orb revived only when the
        // slide ends, so isTimeTraveling stays true until then.
        addAction(Actions.sequence(
                Actions.moveTo(
                        getStartingGridPos().x * GameplaySettings.CELL_SIZE,
                        getStartingGridPos().y * GameplaySettings.CELL_SIZE,
                        0.9f,
                        Interpolation.pow3Out
                ),
                Actions.run(() -> {

                    isTimeTraveling = false;
                    this.setGridPos(getStartingGridPos().x, getStartingGridPos().y);
                    revive();
                })
        ));
    }

    private void resetSequence() {
        isSequenceStarted = false;
        isSequenceFinished = false;

        currentSequenceElementIndex = 0;
        timer = 0;
    }

    @Override
    public Color getCurrentColor() {
        // Both ghost types use this colour, and refreshColor applies it to the block as well.
        return Utils.getTheme().getColor(Theme.Entity.ORB_PRIMARY_GHOST);
    }

    @Override
    public Color getExplosionColor() {
        return Utils.getTheme().getColor(Theme.Entity.ORB_PRIMARY_GHOST_EXPLOSION);
    }

    @Override
    public void refreshColor() {
        super.refreshColor();
        block.setColor(getCurrentColor());
    }

    @Override
    public boolean isKillingAsStatic(AbstractBaseActiveEntity entity, Direction incomingDirection) {
        return false;
    }

    @Override
    public CollisionType getCollisionType(AbstractBaseActiveEntity entity) {
        return CollisionType.EDGE;
    }

    @Override
    public boolean isBlocking(LiveObjectsMap map, AbstractBaseActiveEntity entity, Direction incomingDirection) {
        return isBlocking && isAlive();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Only one element is handled per call, so a wait and the move after it are handled on
        // separate frames.
        if (isSequenceStarted && !isSequenceFinished) {
            if (currentSequenceElementIndex < moveSequence.getSequenceElements().size) {
                MoveSequenceElement nextSequenceElement = moveSequence.getSequenceElements().get(currentSequenceElementIndex);

                final Object sequenceValue = nextSequenceElement.getValue();
                // A wait is charged to the timer at once, and the index moves on without pausing.
                if (sequenceValue instanceof Float) {
                    Float delay = (Float) sequenceValue;

                    timer -= delay;
                    currentSequenceElementIndex++;
                } else {
                    // A move waits until the owed time is paid and the previous move has ended,
                    // and it is used up whether it is allowed or denied. For example, with [0.5,
                    // RIGHT] the first frame sets timer to -0.5, and after about 0.5 s of deltas
                    // RIGHT starts.
                    if ((timer >= 0) && !isMoveOngoing()) {
                        Direction nextDirection = (Direction) sequenceValue;
                        if (BaseLevelController.canMoveBeExecuted(this, liveObjectsMap, nextDirection)) {
                            startMoving(nextDirection);
                        } else {
                            actDeniedInput(nextDirection);
                        }

                        currentSequenceElementIndex++;
                    }
                }
            } else {
                // After the last element, playback ends only once any trailing wait has run out.
                // The last move may still be in progress at that point.
                if (timer >= 0) {
                    isSequenceFinished = true;
                } 
            }

            // The delta is added after the element step, so on the first frame after a start the
            // timer reads 0 and a leading move can begin at once.
            timer += delta;
        }
    }

}
