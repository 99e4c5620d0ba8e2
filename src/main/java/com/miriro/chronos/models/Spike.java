/*
 * Stationary spike block with spikes on one to four sides. The sides, given as Direction names or
 * values, choose both the atlas region and its rotation. While alive, the spike kills an orb that
 * arrives against a spiked side and blocks every other entity. kill plays a darken, slide and fade
 * animation, and timeTravel undoes it and brings the spike back to life.
 */
package com.miriro.chronos.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.chronos.components.LiveObjectsMap;
import com.miriro.chronos.enums.CollisionType;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.models.base.AbstractBaseOrb;
import com.miriro.chronos.models.base.AbstractUnmovableActiveEntity;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

public class Spike extends AbstractUnmovableActiveEntity {

    private Array<Direction> spikeDirections;
    /**
     * Live flag, cleared by kill and set again by timeTravel.
     */
    boolean isAlive = true;

    public Spike(
            String id,
            int x,
            int y,
            Assets assets,
            TextureAtlas textureAtlas,
            String... spikeDirectionNames
    ) {
        super(
                id,
                x,
                y,
                assets,
                textureAtlas,
                new TextureRegionDrawable(
                        textureAtlas.findRegion(Assets.RegionName.SPIKE_1.value)
                )
        );

        // String arguments select the private overload, which converts each name with
        // Direction.valueOf, so an unknown name throws IllegalArgumentException.
        setSpikeDirections(spikeDirectionNames);
        updateDrawable();
        refreshColor();
    }

    public void setSpikeDirections(Direction... directions) {
        this.spikeDirections = new Array<>();
        for (Direction direction : directions) {
            spikeDirections.add(direction);
        }
        // The size counts duplicate entries as given, so repeating a direction changes which
        // drawable branch is taken.
        updateDrawable();
    }

    private void setSpikeDirections(String... directionNames) {
        Direction[] directions = new Direction[directionNames.length];
        for (int i = 0; i < directionNames.length; i++) {
            directions[i] = Direction.valueOf(directionNames[i]);
        }
        setSpikeDirections(directions);
    }

    /**
     * Acts only on a dead spike. It clears the kill animation, resets scale and the centred
     * position to undo the slide, replaces the black tint with the theme colour, and raises alpha
     * from 0 over 0.5 s.
     */
    public void timeTravel() {
        if (!isAlive) {
            isAlive = true;
            image.clearActions();
            image.setOrigin(Align.center);
            image.setScale(1);
            image.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
            refreshColor();
            image.getColor().a = 0;
            image.addAction(Actions.alpha(1, 0.5f));
        }
    }

    /**
     * Acts only while the spike is alive. It darkens to black over 0.5 s, slides 15 px in the
     * given direction over 0.8 s, and fades over 0.7 s starting at 0.5 s, so it is gone at 1.2 s.
     * NONE gives no slide.
     */
    public void kill(Direction direction) {
        if (isAlive) {
            int xMove = 0, yMove = 0;
            isAlive = false;
            switch (direction) {
                case LEFT:
                    xMove = -1;
                    break;
                case RIGHT:
                    xMove = 1;
                    break;
                case UP:
                    yMove = 1;
                    break;
                case DOWN:
                    yMove = -1;
                    break;
                case NONE:
                    break;
            }
            image.addAction(Actions.parallel(
                    Actions.color(Color.BLACK, 0.5f),
                    Actions.moveBy(xMove * 15f, yMove * 15f, 0.8f, Interpolation.exp5Out),
                    Actions.sequence(
                            Actions.delay(0.5f),
                            Actions.fadeOut(0.7f)
                    )
            ));
        }
    }

    /**
     * Chooses the region by spike count and rotates it by the spiked sides. With zero or more than
     * four entries, the drawable and rotation stay as they were.
     */
    private void updateDrawable() {
        if (spikeDirections.size == 4) {
            image.setDrawable(new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.SPIKES_4.value)));
        } else if (spikeDirections.size == 3) {
            image.setDrawable(new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.SPIKES_3.value)));
            // The rotation follows the single missing side. For example, no LEFT gives 270 and no
            // DOWN gives 0.
            if (!spikeDirections.contains(Direction.LEFT, false)) {
                image.setRotation(270);
            } else if (!spikeDirections.contains(Direction.RIGHT, false)) {
                image.setRotation(90);
            } else if (!spikeDirections.contains(Direction.UP, false)) {
                image.setRotation(180);
            } else if (!spikeDirections.contains(Direction.DOWN, false)) {
                image.setRotation(0);
            }
        } else if (spikeDirections.size == 2) {
            // Only the first and last entries are compared. If they are opposite, the pair is
            // straight, at 0 when it includes UP and at 90 otherwise.
            if (spikeDirections.first().getOpposite().equals(spikeDirections.peek())) {
                image.setDrawable(new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.SPIKES_2_OPP.value)));
                if (spikeDirections.contains(Direction.UP, false)) {
                    image.setRotation(0);
                } else {
                    image.setRotation(90);
                }
            } else {
                image.setDrawable(new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.SPIKES_2_ADJ.value)));
                // Adjacent pairs map UP and LEFT to 0, and each step round through LEFT+DOWN,
                // DOWN+RIGHT and RIGHT+UP adds 90 degrees.
                if (spikeDirections.contains(Direction.UP, false) && spikeDirections.contains(Direction.LEFT, false)) {
                    image.setRotation(0);
                } else if (spikeDirections.contains(Direction.LEFT, false) && spikeDirections.contains(Direction.DOWN, false)) {
                    image.setRotation(90);
                } else if (spikeDirections.contains(Direction.DOWN, false) && spikeDirections.contains(Direction.RIGHT, false)) {
                    image.setRotation(180);
                } else if (spikeDirections.contains(Direction.RIGHT, false) && spikeDirections.contains(Direction.UP, false)) {
                    image.setRotation(270);
                }
            }
        } else if (spikeDirections.size == 1) {
            image.setDrawable(new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.SPIKE_1.value)));
            // A single spike uses 0 for UP, 90 for LEFT, 180 for DOWN and 270 for RIGHT.
            if (spikeDirections.contains(Direction.LEFT, false)) {
                image.setRotation(90);
            } else if (spikeDirections.contains(Direction.RIGHT, false)) {
                image.setRotation(270);
            } else if (spikeDirections.contains(Direction.UP, false)) {
                image.setRotation(0);
            } else if (spikeDirections.contains(Direction.DOWN, false)) {
                image.setRotation(180);
            }
        }
    }

    @Override
    public boolean isAlive() {
        return isAlive;
    }

    @Override
    public boolean isKillingAsStatic(AbstractBaseActiveEntity otherEntity, Direction incomingDirection) {
        // Kills only orbs, and only on the side they hit. An orb arriving with incomingDirection
        // RIGHT meets the LEFT side, so the spike must include LEFT.
        return isAlive() && otherEntity instanceof AbstractBaseOrb && spikeDirections.contains(incomingDirection.getOpposite(), false);
    }

    @Override
    public CollisionType getCollisionType(AbstractBaseActiveEntity entity) {
        return CollisionType.EDGE;
    }

    @Override
    public boolean isBlocking(LiveObjectsMap map, AbstractBaseActiveEntity otherEntity, Direction incomingDirection) {
        // A live spike blocks everything it does not kill, and a dead spike blocks nothing.
        return isAlive() && !isKillingAsStatic(otherEntity, incomingDirection);
    }

    @Override
    public void refreshColor() {
        // kill tints the image black, so timeTravel calls this to restore the theme colour.
        image.setColor(Utils.getTheme().getColor(Theme.Entity.SPIKE));
    }
}
