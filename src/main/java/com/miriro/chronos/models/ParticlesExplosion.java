/*
 * Draws a one-second burst of ten particle images flying out of a 20 x 20 square. Each call to
 * explode sets a new start point, angle, scale and travel distance for every particle and starts
 * the group's fade, so calling it again replays the burst. A side direction keeps start points
 * inside the triangle between the square's centre and that side, which makes the particles fly
 * towards that side. NONE spreads them over the whole square.
 */
package com.miriro.chronos.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chronos.enums.Direction;

import java.util.Random;

public class ParticlesExplosion extends Group {

    /**
     * Side length of the spawn square, also used as the group's width and height.
     */
    private final float RANDOM_SPAWN_SQUARE_LENGTH = 20;
    private final float EXPLOSION_DURATION = 1f;
    private final float DEFAULT_EXPLOSION_DISTANCE = 200;

    private Image[] particles = new Image[10];
    private float explosionDistance = DEFAULT_EXPLOSION_DISTANCE;
    private Direction direction;
    private Random rand = new Random();
    private Color color;

    public ParticlesExplosion(Drawable particleImg, Color color) {
        this(particleImg, color, Direction.NONE);
    }

    public ParticlesExplosion(Drawable particleImg, Color color, Direction direction) {
        this.color = color;
        this.direction = direction;
        this.setTouchable(Touchable.disabled);
        setVisible(false);
        // Children are drawn without applying a group transform.
        setTransform(false);
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Image(particleImg);
            particles[i].setTouchable(Touchable.disabled);
            particles[i].setOrigin(Align.center);
            particles[i].setColor(color);
            addActor(particles[i]);
        }
        setWidth(RANDOM_SPAWN_SQUARE_LENGTH);
        setHeight(RANDOM_SPAWN_SQUARE_LENGTH);
    }

    @Override
    public void setColor(Color color) {
        for (int i = 0; i < particles.length; i++) {
            particles[i].setColor(color);
        }
    }

    public void setExplosionDirection(Direction direction) {
        this.direction = direction;
    }

    public void setExplosionDistance(float distance) {
        this.explosionDistance = distance;
    }

    public void explode() {

        Vector2 randomPoint = new Vector2();
        Vector2 cellCenter = new Vector2();
        Vector2 p1 = new Vector2();
        Vector2 p2 = new Vector2();

        cellCenter.set(RANDOM_SPAWN_SQUARE_LENGTH / 2f, RANDOM_SPAWN_SQUARE_LENGTH / 2f);

        // The burst appears at full alpha and fades out over 1 s with exp10In, which stays close
        // to opaque for most of that second, and then it is hidden.
        addAction(
                Actions.sequence(
                        Actions.fadeIn(0),
                        Actions.visible(true),
                        Actions.fadeOut(EXPLOSION_DURATION, Interpolation.exp10In),
                        Actions.visible(false)
                )
        );

        for (Actor particle : particles) {
            switch (direction) {
                // Each side case picks a point in the triangle from the centre to that side. For
                // example, RIGHT uses the centre (10,10) and the corners (20,20) and (20,0).
                case RIGHT:
                    p1.set(RANDOM_SPAWN_SQUARE_LENGTH, RANDOM_SPAWN_SQUARE_LENGTH);
                    p2.set(RANDOM_SPAWN_SQUARE_LENGTH, 0);
                    randomPointInTriangle(cellCenter, p1, p2, randomPoint);
                    break;
                case LEFT:
                    p1.set(0, RANDOM_SPAWN_SQUARE_LENGTH);
                    p2.set(0, 0);
                    randomPointInTriangle(cellCenter, p1, p2, randomPoint);
                    break;
                case UP:
                    p1.set(0, RANDOM_SPAWN_SQUARE_LENGTH);
                    p2.set(RANDOM_SPAWN_SQUARE_LENGTH, RANDOM_SPAWN_SQUARE_LENGTH);
                    randomPointInTriangle(cellCenter, p1, p2, randomPoint);
                    break;
                case DOWN:
                    p1.set(0, 0);
                    p2.set(RANDOM_SPAWN_SQUARE_LENGTH, 0);
                    randomPointInTriangle(cellCenter, p1, p2, randomPoint);
                    break;
                case NONE:
                    randomPoint.set(
                            getRandomFloat(0, RANDOM_SPAWN_SQUARE_LENGTH),
                            getRandomFloat(0, RANDOM_SPAWN_SQUARE_LENGTH));
                    break;
            }

            particle.setPosition(randomPoint.x, randomPoint.y);

            // The flight angle points from the centre to the start point, in degrees from 0 up to
            // 360. For example, a start at (15,10) gives 0, and the particle moves right.
            final float angle = computeAngle(cellCenter.x, cellCenter.y, particle.getX(), particle.getY()) * MathUtils.radiansToDegrees;

            particle.setRotation(angle);

            final float scale = getRandomFloat(0.3f, 1f);

            particle.setScale(scale);

            // Each particle travels between 30% and 100% of explosionDistance. With the default of
            // 200 that is 60 to 200 pixels.
            final float moveDistance = explosionDistance * getRandomFloat(0.3f, 1f);
            particle.addAction(
                    Actions.moveBy(MathUtils.cosDeg(angle) * moveDistance, MathUtils.sinDeg(angle) * moveDistance, EXPLOSION_DURATION, Interpolation.exp10Out)
            );

            // The particle shrinks to zero along its own x axis and to 0.7 along y while it flies.
            particle.addAction(
                    Actions.scaleTo(0, 0.7f, EXPLOSION_DURATION, Interpolation.pow3Out)
            );
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Passes the group's own alpha instead of parentAlpha, so the fade action controls the
        // particles and the parent's alpha is not multiplied in.
        drawChildren(batch, getColor().a);
    }

    /**
     * Samples a point uniformly over triangle ABC. The square root of r1 spreads points by area
     * instead of crowding them near A. For example, r1 = 0 gives A, and r1 = 1 with r2 = 0 gives
     * B.
     */
    private void randomPointInTriangle(Vector2 A, Vector2 B, Vector2 C, Vector2 result) {
        float r1 = rand.nextFloat();
        float r2 = rand.nextFloat();

        float sqrt_r1 = (float) Math.sqrt(r1);

        result.x = (1 - sqrt_r1) * A.x + (sqrt_r1 * (1 - r2)) * B.x + (sqrt_r1 * r2) * C.x;
        result.y = (1 - sqrt_r1) * A.y + (sqrt_r1 * (1 - r2)) * B.y + (sqrt_r1 * r2) * C.y;
    }

    /**
     * Returns a value from start up to, but not including, end.
     */
    private float getRandomFloat(float start, float end) {
        float range = end - start;
        return range * rand.nextFloat() + start;
    }

    /**
     * atan2 returns -PI to PI, and a negative result gets a full turn added, so -PI/2 becomes
     * 3PI/2 and every result lies from 0 up to 2PI.
     */
    private static float computeAngle(float x1, float y1, float x2, float y2) {
        float angleInRadians = (float) Math.atan2(y2 - y1, x2 - x1);

        if (angleInRadians < 0) {
            angleInRadians += MathUtils.PI2;
        }

        return angleInRadians;
    }
}
