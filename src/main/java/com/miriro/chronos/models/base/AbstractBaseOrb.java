/*
 * Orb entity built on the movable grid entity. It adds a squash-and-stretch image that reacts to
 * movement starts, stops and refused inputs, a glow and a small secondary image, a particle trail
 * drawn behind the orb while it moves, and an explosion effect on death. The flags alive,
 * isTimeTraveling and isEmitterShowing tie the flow together: kill marks the orb dead and explodes
 * it, and timeTravel animates it back to its starting cell, then snaps, revives and clears the
 * flag. The trail appears only after the popIn delay.
 */
package com.miriro.chronos.models.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.models.ParticlesExplosion;
import com.miriro.chronos.screens.GameScreen;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.GameplaySettings;

public abstract class AbstractBaseOrb extends AbstractMovableActiveEntity {
    protected GameScreen gameScreen;
    protected boolean alive = true;
    protected boolean isTimeTraveling;
    protected boolean isEmitterShowing = false;

    /**
     * Elastic curve used only in stopMoving, to make the image wobble as it settles back to full
     * scale.
     */
    Interpolation.ElasticOut interpolation = new Interpolation.ElasticOut(2f, 4f, 4, 1f);

    protected ParticlesExplosion particlesExplosion;

    protected Image glow;

    // orb half glow
    protected TextureRegionDrawable fullGlow;
    protected TextureRegionDrawable topHalfGlow;
    protected TextureRegionDrawable bottomHalfGlow;
    protected TextureRegionDrawable leftHalfGlow;
    protected TextureRegionDrawable rightHalfGlow;
    protected Image littleOrb;

    protected ParticleEffect peMoving;

    public AbstractBaseOrb(
            String id,
            int gridX,
            int gridY,
            Assets assets,
            TextureAtlas atlas,
            TextureRegionDrawable image,
            TextureRegionDrawable littleOrbRegion) {
        super(id, gridX, gridY, assets, atlas, image);

        // The explosion takes the orb's current color at construction, and refreshColor later
        // switches it to the explosion color.
        particlesExplosion =
                new ParticlesExplosion(
                        new TextureRegionDrawable(
                                atlas.findRegion(Assets.RegionName.EXPLOSION_PARTICLE.value)),
                        getCurrentColor());
        particlesExplosion.setOrigin(Align.center);

        glow = new Image(
                        new TextureRegionDrawable(
                                atlas.findRegion(Assets.RegionName.ORB.value)),
                        Scaling.fit);
        glow.setOrigin(Align.center);
        glow.setTouchable(Touchable.disabled);
        glow.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        fullGlow = getFullFrom((TextureRegionDrawable) glow.getDrawable());
        topHalfGlow = getTopHalfFrom((TextureRegionDrawable) glow.getDrawable());
        bottomHalfGlow = getBottomHalfFrom((TextureRegionDrawable) glow.getDrawable());
        leftHalfGlow = getLeftHalfFrom((TextureRegionDrawable) glow.getDrawable());
        rightHalfGlow = getRightHalfFrom((TextureRegionDrawable) glow.getDrawable());

        littleOrb = new Image(littleOrbRegion, Scaling.fit);
        littleOrb.setOrigin(Align.center);
        littleOrb.setTouchable(Touchable.disabled);
        littleOrb.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        // The small image sits behind the other children and stays hidden until timeTravel shows
        // it.
        addActor(littleOrb);
        littleOrb.toBack();
        littleOrb.setVisible(false);

        // Built from the loaded effect as a separate instance, so each orb can carry its own trail
        // tint and emitter position.
        peMoving = new ParticleEffect(assets.manager.get(Assets.ORB_MOVING_PARTICLE_EFFECT));
    }

    @Override
    public void startMoving(Direction direction) {
        super.startMoving(direction);
        updateImageStretch(direction);
    }

    @Override
    public void stopMovingDontSnapToGrid() {
        super.stopMovingDontSnapToGrid();
        // Unlike stopMoving, this leaves the image's current scale and origin as they are, apart
        // from clearing the running stretch action.
        clearNonColorActions();
    }

    @Override
    public void stopMoving() {
        super.stopMoving();
        clearNonColorActions();
        // After clearing the stretch action, the image springs back to full scale over 0.7 s with
        // the elastic curve.
        image.addAction(Actions.scaleTo(1f, 1f, .7f, interpolation));
        image.setOrigin(Align.center);
    }

    @Override
    public void stopMovingTemporarily() {
        super.stopMovingTemporarily();
        clearNonColorActions();
        // Scale is reset instantly, with no wobble, because the stop is only temporary.
        image.setScale(1f);
        image.setOrigin(Align.center);
    }

    @Override
    public void resumeMoving() {
        super.resumeMoving();
        updateImageStretch(getCurrentMovementDirection());
    }

    @Override
    public void refreshColor() {
        image.setColor(getCurrentColor());
        littleOrb.setColor(getCurrentColor());
        glow.setColor(getCurrentColor());
        particlesExplosion.setColor(getExplosionColor());
        // The trail tint is given a single RGB triple, so every trail particle takes the orb's
        // current color for its whole life.
        peMoving.getEmitters().first()
                .getTint()
                .setColors(
                        new float[] {
                            getCurrentColor().r, getCurrentColor().g, getCurrentColor().b
                        });
    }

    /**
     * The image is anchored on the side it is moving toward and stretched along the movement axis
     * over 0.1 s, for example 1.05 wide and 0.95 tall for LEFT. A direction outside these four
     * cases only resets the images.
     */
    private void updateImageStretch(Direction direction) {
        resetImageScaleAndPosition();
        switch (direction) {
            case LEFT:
                image.setOrigin(Align.left);
                image.addAction(Actions.scaleTo(1.05f, .95f, .1f));
                break;
            case UP:
                image.setOrigin(Align.top);
                image.addAction(Actions.scaleTo(.95f, 1.05f, .1f));
                break;
            case RIGHT:
                image.setOrigin(Align.right);
                image.addAction(Actions.scaleTo(1.05f, .95f, .1f));
                break;
            case DOWN:
                image.setOrigin(Align.bottom);
                image.addAction(Actions.scaleTo(.95f, 1.05f, .1f));
                break;
        }
    }

    @Override
    public void popIn(float delay) {
        super.popIn(delay);
        // Once the pop-in delay has passed, the trail is enabled and reset so it starts fresh
        // rather than replaying stale particles.
        addAction(
                Actions.sequence(
                        Actions.delay(delay),
                        Actions.run(
                                () -> {
                                    isEmitterShowing = true;
                                    peMoving.reset();
                                })));
    }

    public void setGameScreen(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
    }

    public boolean kill() {
        // A second kill on a dead orb does nothing and returns false, so deaths are never
        // double-counted or re-exploded.
        if (!alive) return false;
        else {
            if (gameScreen != null) {
                int currentSpikeDeathCount = gameScreen.MY_GAME.preferences.getSpikeDeathCount() + 1;
                gameScreen.MY_GAME.preferences.setSpikeDeathCount(currentSpikeDeathCount);
                // The achievement is updated on every third death, that is at counts 3, 6, 9 and
                // so on.
                if (currentSpikeDeathCount % 3 == 0) {
                    gameScreen.updateSpikeKillAchievement();
                }
            }

            alive = false;
            image.setVisible(false);
            glow.setVisible(false);
            // setZIndex clamps to the child count, so this large value moves the orb above all its
            // siblings and the explosion draws on top.
            setZIndex(16384);
            particlesExplosion.setExplosionDistance(300f);
            particlesExplosion.setExplosionDirection(getCurrentMovementDirection());
            // The explosion is positioned at the image's center in the parent's coordinates, which
            // is the orb's origin plus the image's local center.
            particlesExplosion.setPosition(
                    getX() + image.getX(Align.center), getY() + image.getY(Align.center), Align.center);
            particlesExplosion.explode();
            assets.playSound(Assets.SOUND_ORB_DEATH);
            stopMoving();
            return true;
        }
    }

    public void timeTravel() {
        isTimeTraveling = true;
        // Stopping without a snap lets the return trip start from the orb's exact pixel position.
        stopMovingDontSnapToGrid();
        // orb animation
        image.clearActions();
        image.setOrigin(Align.center);
        // Shrink 0.225 s, wait 0.45 s, then grow 0.225 s, for 0.9 s in total, which matches the
        // 0.9 s move below.
        image.addAction(
                Actions.sequence(
                        Actions.scaleTo(0f, 0f, .225f, Interpolation.pow3Out),
                        Actions.visible(true),
                        Actions.delay(.45f),
                        Actions.scaleTo(1f, 1f, .225f, Interpolation.pow3Out)));

        // The small image is shown only if the orb left its starting cell.
        if (getStartingGridPos().x != getGridPos().x
                || getStartingGridPos().y != getGridPos().y) {
            Vector2 littleOrbRotationRoughVector = new Vector2(getGridPos().x, getGridPos().y);
            littleOrbRotationRoughVector.sub(getStartingGridPos().x, getStartingGridPos().y);
            // The angle is measured counter-clockwise from the x-axis for the vector from the
            // start cell to the current cell. Moving from (1,1) to (1,3) gives (0,2), which is 90
            // degrees.
            float angleDeg = littleOrbRotationRoughVector.angle();
            littleOrb.setRotation(angleDeg);
            littleOrb.clearActions();
            littleOrb.addAction(
                    Actions.sequence(
                            Actions.visible(true),
                            Actions.scaleTo(1.2f, .5f, .225f, Interpolation.pow3Out),
                            Actions.scaleTo(1f, 1f, .225f * 3, Interpolation.pow3Out)));
        }

        // moveTo drives setPosition, so the grid cell and collision boxes follow the orb during
        // the trip. The final setGridPos then removes any rounding left over.
        this.addAction(
                Actions.sequence(
                        Actions.run(() -> assets.playSound(Assets.SOUND_TIME_TRAVEL)),
                        Actions.moveTo(
                                getStartingGridPos().x * GameplaySettings.CELL_SIZE,
                                getStartingGridPos().y * GameplaySettings.CELL_SIZE,
                                .9f,
                                Interpolation.pow3Out),
                        Actions.run(
                                () -> {
                                    setGridPos(getStartingGridPos().x, getStartingGridPos().y);
                                    revive();
                                    isTimeTraveling = false;
                                })));
    }

    /**
     * resetImageScaleAndPosition also clears all actions on the three images, including running
     * color actions.
     */
    protected void revive() {
        alive = true;
        littleOrb.setVisible(false);
        image.setVisible(true);
        glow.setVisible(true);
        image.setColor(getCurrentColor());
        glow.setColor(getCurrentColor());
        littleOrb.setColor(getCurrentColor());
        resetImageScaleAndPosition();
    }

    public boolean isTimeTraveling() {
        return isTimeTraveling;
    }

    public abstract Color getCurrentColor();

    public abstract Color getExplosionColor();

    public boolean isAlive() {
        return alive;
    }

    public void actDeniedInput(Direction direction) {
        if (direction.equals(Direction.NONE)) {
            return;
        }

        // The nudge is one fifteenth of a cell, so a 90 px cell gives 6 px, toward the refused
        // direction and back over 0.4 s in total.
        float translatePx = GameplaySettings.CELL_SIZE / 15f;
        float xPx = 0;
        if (direction.equals(Direction.RIGHT)) {
            xPx = translatePx;
        } else if (direction.equals(Direction.LEFT)) {
            xPx = -translatePx;
        }
        float yPx = 0;
        if (direction.equals(Direction.UP)) {
            yPx = translatePx;
        } else if (direction.equals(Direction.DOWN)) {
            yPx = -translatePx;
        }

        // Existing actions are cleared first, so repeated refusals do not pile up offsets.
        resetImageScaleAndPosition();
        image.addAction(
                Actions.sequence(
                        Actions.moveBy(xPx, yPx, .2f, Interpolation.smoother),
                        Actions.moveBy(-xPx, -yPx, .2f, Interpolation.smoother),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                onActDeniedInput();
                            }
                        })));
        glow.addAction(
                Actions.sequence(
                        Actions.moveBy(xPx, yPx, .2f, Interpolation.smoother),
                        Actions.moveBy(-xPx, -yPx, .2f, Interpolation.smoother)));
    }

    /**
     * Called after the nudge finishes; it does nothing here and can be overridden.
     */
    protected void onActDeniedInput() {
        return;
    }

    protected void clearNonColorActions() {
        // The loop walks backward because removing an action shifts the later indices.
        // ColorActions are kept so color fades keep running.
        for (int i = image.getActions().size - 1; i >= 0; i--) {
            Action action = image.getActions().get(i);
            if (!(action instanceof ColorAction)) {
                image.removeAction(action);
            }
        }
    }

    private void resetImageScaleAndPosition() {
        image.clearActions();
        image.setOrigin(Align.center);
        image.setScale(1f);
        image.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);

        glow.clearActions();
        glow.setOrigin(Align.center);
        glow.setScale(1f);
        glow.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);

        littleOrb.clearActions();
        littleOrb.setOrigin(Align.center);
        littleOrb.setScale(1f);
        littleOrb.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
    }

    /**
     * Explosion particles freeze while the orb is time traveling.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (!isTimeTraveling()) {
            particlesExplosion.act(delta);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The trail is drawn before the orb's children so it appears behind them, and the
        // explosion is drawn last, on top.
        if (isEmitterShowing) {
            drawPeMoving(batch, parentAlpha);
        }
        super.draw(batch, parentAlpha);
        if (particlesExplosion.isVisible()) {
            particlesExplosion.draw(batch, parentAlpha);
        }
    }

    private void drawPeMoving(Batch batch, float parentAlpha) {
        // nothing to draw while the back buffer has no size
        if (Gdx.graphics.getBackBufferWidth() == 0) return;
        // When the orb is still or its image is hidden, the emitter is parked at negative
        // back-buffer coordinates. New particles then spawn off-screen while existing ones keep
        // updating.
        if (!getVelocity().isZero() && image.isVisible()) {
            peMoving.getEmitters().first()
                    .setPosition(getX(Align.center), getY(Align.center));
        } else {
            peMoving.getEmitters().first()
                    .setPosition(
                            Gdx.graphics.getBackBufferWidth() * -1,
                            Gdx.graphics.getBackBufferHeight() * -1);
        }
        if (!isTimeTraveling) {
            // The trail advances by the frame time from Gdx rather than by the act delta, and it
            // freezes during time travel.
            peMoving.update(Gdx.graphics.getDeltaTime());
        }
        peMoving.draw(batch);
    }
}
