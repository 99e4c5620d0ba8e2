/*
 * A player-controlled orb, made touchable and tinted from the theme, with a primary or secondary
 * type and an exit-reached flag set by callers. ghostify queues a delayed fade to the ghost
 * colour. The clearNonColorActions override keeps that sequence and any colour tween alive while
 * other image actions are removed. kill adds a short screen shake when a shaker was supplied, and
 * the exit animation stops movement before shrinking and hiding the orb. Orbs block each other but
 * let other entities through.
 */
package com.miriro.chronos.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chronos.components.LiveObjectsMap;
import com.miriro.chronos.enums.CollisionType;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.models.base.AbstractBaseOrb;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Shaker;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

public class Orb extends AbstractBaseOrb {

    public enum OrbType {
        PRIMARY,
        SECONDARY
    }

    private Shaker shaker;
    private OrbType orbType;
    private boolean hasReachedExit;
    /**
     * Kept so clearNonColorActions can recognise this sequence; only the sequence from the latest
     * ghostify call is protected.
     */
    private SequenceAction ghostifyAction;

    public Orb(String id,
               int x,
               int y,
               OrbType orbType,
               Assets assets,
               TextureAtlas atlas) {
        super(id, x, y, assets, atlas,
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.ORB.value)),
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.LITTLE_ORB.value)));
        // Enables input on the orb, since it is meant to be selected.
        setTouchable(Touchable.enabled);
        this.orbType = orbType;
        refreshColor();
    }

    /**
     * Waits 0.5 s, then tints to the primary-ghost colour over 0.5 s. A new sequence replaces the
     * field each call, so only the latest one survives clearNonColorActions.
     */
    public void ghostify() {
        ghostifyAction = new SequenceAction();
        ghostifyAction.addAction(Actions.delay(0.5f));
        ghostifyAction.addAction(Actions.color(
                Utils.getTheme().getColor(Theme.Entity.ORB_PRIMARY_GHOST), 0.5f));
        image.addAction(ghostifyAction);
    }

    public void setHasReachedExit(boolean hasReachedExit) {
        this.hasReachedExit = hasReachedExit;
    }

    public boolean hasReachedExit() {
        return hasReachedExit;
    }

    public OrbType getOrbType() {
        return orbType;
    }

    public void setShaker(Shaker shaker) {
        this.shaker = shaker;
    }

    public void executeExitReachedAnimation(Destination destination) {
        // Movement is stopped first so the orb does not keep travelling while it shrinks.
        stopMoving();
        // Centring the origin makes the 0.2 s shrink collapse toward the orb's middle before it is
        // hidden.
        image.setOrigin(Align.center);

        image.addAction(Actions.sequence(
                Actions.scaleTo(0, 0, 0.2f, Interpolation.pow2In),
                Actions.visible(false),
                Actions.run(() -> {

                })
        ));
    }

    public void animateOnSelected() {
    }

    @Override
    public Color getCurrentColor() {
        // Returns the primary theme colour whatever the orb type or ghost state.
        return Utils.getTheme().getColor(Theme.Entity.ORB_PRIMARY);
    }

    @Override
    public Color getExplosionColor() {
        // Explosions use the same colour as getCurrentColor.
        return getCurrentColor();
    }

    @Override
    protected void clearNonColorActions() {
        // Walks from the end so that removing an action does not shift the ones still to be
        // visited.
        for (int i = image.getActions().size - 1; i >= 0; i--) {
            Action action = image.getActions().get(i);
            // Keeps the ghostify sequence and every ColorAction, so an orb that is being ghosted
            // or re-tinted keeps changing colour.
            if (action != ghostifyAction
                    && !(action instanceof ColorAction)) {
                image.removeAction(action);
            }
        }
    }

    @Override
    public boolean kill() {
        boolean isKilled = super.kill();
        // Shakes for 0.2 only when the base kill reports success and a shaker was set; a failed
        // kill stays silent.
        if (isKilled && shaker != null) {
            shaker.shake(0.2f);
        }
        return isKilled;
    }

    @Override
    public CollisionType getCollisionType(AbstractBaseActiveEntity collisionCandidate) {
        return CollisionType.EDGE;
    }

    @Override
    public boolean isBlocking(LiveObjectsMap liveObjectsMap, AbstractBaseActiveEntity abstractBaseActiveEntity, Direction direction) {
        // Only another Orb is blocked; every other entity passes.
        if (abstractBaseActiveEntity instanceof Orb) {
            return true;
        }

        return false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    public boolean isKillingAsStatic(AbstractBaseActiveEntity abstractBaseActiveEntity, Direction direction) {
        // Contact with an orb never kills.
        return false;
    }
}
