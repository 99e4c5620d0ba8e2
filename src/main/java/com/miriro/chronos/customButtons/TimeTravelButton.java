/*
 * A clock-styled scene2d button: a foreground group holds an arrow, small circle, hour needle and
 * minute needle that spin forever, a count label sits to its right, a halo image pulses behind,
 * and an overlay image covers everything during transitions. The constructor builds and centres
 * these children, and the rotation methods add or clear actions on the three spinning images.
 * hide/show move the button between two positions that updatePositions must store first, and they
 * keep the pending setCountAction while cancelling other actions. draw reapplies the style's
 * drawables and state-dependent colours every frame, so style changes show up on the next frame.
 */
package com.miriro.chronos.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chronos.enums.Rotation;

public class TimeTravelButton extends Button {
    /**
     * Duration in seconds of the fade and slide used by hide and show.
     */
    private final float TRANSITION_TIME = 0.4f;
    /**
     * Left inset of the foreground group once a count is shown; LABEL_PADDING is the label's right
     * inset, and twice that is where its slide-in starts.
     */
    private final float IMAGE_PADDING = 25f;
    private final float LABEL_PADDING = 38;
    private final float TRANSITION_FG_TIME = 1f;
    /**
     * Degrees per second: resumeRotating turns by 14.4 * 20 = 288 degrees, over 20 s for the arrow
     * and minute needle and over 480 s for the hour needle (0.6 degrees per second).
     */
    private final float NORMAL_ROTATION_SPEED = 14.4f;
    /**
     * rotateFastFor(2) turns each image by 120 * 2 = 240 degrees, the arrow and minute needle in 2
     * s and the hour needle in 240 * 0.1 * 2 = 48 s.
     */
    private final float TIME_TRAVEL_ROTATION_SPEED = 120f;
    private TimeTravelButtonStyle style;
    /**
     * Set as soon as setCountAfterDelay is called, before the label text changes after the delay.
     */
    private int count;
    /**
     * The forever pulse added by highlight; removeHighlight only removes an action equal to this
     * one.
     */
    private Action highlightAction;
    private Label countLabel;
    private Image arrowImage;
    private Image smallCircleImage;
    private Image minuteImage;
    private Image hourImage;
    private Image transitionFgImage;
    private Group foregroundGroup;
    /**
     * Pending delayed count update; hide and show remove every other action but keep this one, so
     * a scheduled count still lands.
     */
    private SequenceAction setCountAction = new SequenceAction();
    private Image highLightImage;
    /**
     * Stored by updatePositions; the before position sits half the button's height below the after
     * position.
     */
    private Vector2 afterTransitionPosition, beforeTransitionPosition;
    /**
     * Starts true, so show() does nothing until hide() has run.
     */
    private boolean isShown = true;
    /**
     * Sets the sign of every rotation and, in draw, which arrow drawable is used.
     */
    private Rotation rotationDirection;

    public TimeTravelButton(TimeTravelButtonStyle style) {
        // countLabel is still null here, so setStyle skips its label update.
        setStyle(style);
        this.style = style;

        // Transform is needed so highlight's scale pulses scale the children around the centred
        // origin.
        setTransform(true);
        setOrigin(Align.center);

        rotationDirection = Rotation.COUNTER_CLOCKWISE;

        countLabel = new Label("0", new Label.LabelStyle(style.font, style.fontColor));
        countLabel.setAlignment(Align.center);
        // The label stays invisible until a count is set.
        countLabel.getColor().a = 0;
        countLabel.setTouchable(Touchable.disabled);
        countLabel.setFontScale(0.6f);
        addActor(countLabel);

        arrowImage = new Image(style.arrowImage, Scaling.none);
        arrowImage.setOrigin(Align.center);
        smallCircleImage = new Image(style.smallCircleImage, Scaling.none);
        smallCircleImage.setOrigin(Align.center);
        minuteImage = new Image(style.minuteImage, Scaling.none);
        minuteImage.setOrigin(Align.center);
        // The minute needle starts a quarter turn away from the hour needle, which starts at 0.
        minuteImage.setRotation(90);
        hourImage = new Image(style.hourImage, Scaling.none);
        hourImage.setOrigin(Align.center);

        foregroundGroup = new Group();
        foregroundGroup.setTouchable(Touchable.disabled);
        // The group takes the arrow's size, and the four images are centred in it below, so they
        // all rotate about one centre.
        foregroundGroup.setSize(arrowImage.getWidth(), arrowImage.getHeight());
        foregroundGroup.addActor(arrowImage);
        foregroundGroup.addActor(smallCircleImage);
        foregroundGroup.addActor(hourImage);
        foregroundGroup.addActor(minuteImage);

        addActor(foregroundGroup);

        arrowImage.setPosition(foregroundGroup.getWidth() / 2, foregroundGroup.getHeight() / 2, Align.center);
        smallCircleImage.setPosition(foregroundGroup.getWidth() / 2, foregroundGroup.getHeight() / 2, Align.center);
        minuteImage.setPosition(foregroundGroup.getWidth() / 2, foregroundGroup.getHeight() / 2, Align.center);
        hourImage.setPosition(foregroundGroup.getWidth() / 2, foregroundGroup.getHeight() / 2, Align.center);

        // Spinning starts as soon as the button exists.
        resumeRotating();

        highLightImage = new Image(style.highLight, Scaling.fill);
        highLightImage.setOrigin(Align.center);
        highLightImage.setTouchable(Touchable.disabled);
        addActor(highLightImage);
        // Moved to the back so the halo draws beneath the clock and label.
        highLightImage.toBack();
        highLightImage.setVisible(false);

        // Sizes the button to its preferred size, which the label and group positions below depend
        // on.
        pack();

        // Right-aligned LABEL_PADDING in from the right edge and centred vertically; it is still
        // transparent.
        countLabel.setPosition(getWidth() - LABEL_PADDING, getHeight() / 2, Align.right);
        foregroundGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        // Added last so it draws over every other child; it stays hidden until a direction change
        // or highlightOnceTransition fades it in.
        transitionFgImage = new Image(style.transitionFg, Scaling.fit);
        transitionFgImage.setColor(Color.WHITE);
        transitionFgImage.setOrigin(Align.center);
        transitionFgImage.setAlign(Align.center);
        transitionFgImage.setVisible(false);
        addActor(transitionFgImage);
    }

    public void resumeRotating() {
        // Already rotating if a repeating action is attached
        for (Action action : arrowImage.getActions()) {
            if (action instanceof RepeatAction) {
                return;
            }
        }
        // scene2d rotations are counter-clockwise for positive degrees, so clockwise uses -1.
        float direction = (rotationDirection == Rotation.COUNTER_CLOCKWISE) ? 1 : -1;
        // Only the arrow is checked by the guard above, so the three loops are assumed to be added
        // and cleared together.
        arrowImage.addAction(Actions.forever(Actions.rotateBy(direction * NORMAL_ROTATION_SPEED * 20, 20f)));
        hourImage.addAction(Actions.forever(Actions.rotateBy(direction * NORMAL_ROTATION_SPEED * 20, 240 * 2)));
        minuteImage.addAction(Actions.forever(Actions.rotateBy(direction * NORMAL_ROTATION_SPEED * 20, 20f)));
    }

    /**
     * Clears every action on the three images, including any burst from rotateFastFor; they keep
     * their current angles.
     */
    public void stopRotating() {
        arrowImage.clearActions();
        hourImage.clearActions();
        minuteImage.clearActions();
    }

    /**
     * Adds a decelerating (pow3Out) burst on top of the forever loops, so both rotations add up
     * while it runs. For time = 1, the arrow and minute needle gain 120 degrees in 1 s and the
     * hour needle over 24 s.
     */
    public void rotateFastFor(float time) {
        float direction = (rotationDirection == Rotation.COUNTER_CLOCKWISE) ? 1 : -1;
        arrowImage.addAction(Actions.rotateBy(direction * TIME_TRAVEL_ROTATION_SPEED * time, time, Interpolation.pow3Out));
        hourImage.addAction(Actions.rotateBy(direction * TIME_TRAVEL_ROTATION_SPEED * time, 240 * 0.1f * time, Interpolation.pow3Out));
        minuteImage.addAction(Actions.rotateBy(direction * TIME_TRAVEL_ROTATION_SPEED * time, time, Interpolation.pow3Out));
    }

    /**
     * Does nothing if the direction is unchanged. When animated, the overlay fades in over 1 s,
     * the direction switches under it, completeAction runs, and then the overlay fades out over
     * 0.3 s; in parallel, a halo burst fires at 0.8 s.
     */
    public void setRotationDirection(final Rotation rotationDirection, boolean animated, Action completeAction) {
        if (this.rotationDirection != rotationDirection) {
            if (animated) {
                transitionFgImage.addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.sequence(
                                    Actions.color(style.transitionFgColor),
                                    Actions.alpha(0f),
                                    Actions.visible(true),
                                    Actions.fadeIn(TRANSITION_FG_TIME, Interpolation.pow3Out),

                                    Actions.run(() -> {
                                        // Switching only after the fade-in finishes means the
                                        // arrow drawable swap in draw happens while the overlay
                                        // fully covers it.
                                        this.rotationDirection = rotationDirection;
                                        // The forever loops captured the old sign, so they are
                                        // rebuilt. A button that was stopped (no arrow actions)
                                        // stays stopped.
                                        if (arrowImage.hasActions()) {
                                            stopRotating();
                                            resumeRotating();
                                        }
                                    }),

                                    (completeAction == null) ? Actions.run(() -> {}) : completeAction,

                                    Actions.fadeOut(TRANSITION_FG_TIME * 0.3f),
                                    Actions.visible(false)
                            ),
                            Actions.sequence(
                                    Actions.delay(0.8f),
                                    Actions.run(this::highlightOnce)
                            )
                    )
                ));
            } else {
                // The non-animated path switches at once, with the same restart rule as above.
                this.rotationDirection = rotationDirection;
                if (arrowImage.hasActions()) {
                    stopRotating();
                    resumeRotating();
                }
            }
        }
    }

    /**
     * Call after the button is placed and before hide or show, which read both vectors. For
     * example, y = 100 and height 80 give a before position at y = 60.
     */
    public void updatePositions() {
        afterTransitionPosition = new Vector2(getX(), getY());
        beforeTransitionPosition = new Vector2(getX(), getY() - getHeight() / 2);
    }

    /**
     * Each loop lasts about 1.7 s: a 1 s wait, then a halo at scale 0.7 and alpha 0.8 that fades
     * over 0.9 s while growing to 1.5 over 1.6 s, then after 0.1 s the button pulses to 1.1 and
     * back over 0.6 s.
     */
    public void highlight() {
        setOrigin(Align.center);
        addAction(highlightAction =
                Actions.forever(
                        Actions.sequence(
                                Actions.delay(1f),

                                Actions.run(() -> {
                                    // The halo is recentred on every pulse because the button's
                                    // size may have changed.
                                    highLightImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
                                    highLightImage.setScale(0.7f);
                                    highLightImage.setVisible(true);

                                    highLightImage.getColor().a = 0.8f;
                                    highLightImage.addAction(Actions.fadeOut(0.9f));
                                    highLightImage.addAction(Actions.scaleTo(1.5f, 1.5f, 1.6f, Interpolation.pow3Out));
                                }),

                                Actions.delay(0.1f),

                                Actions.scaleTo(1.1f, 1.1f, 0.3f, Interpolation.pow2Out),
                                Actions.scaleTo(1f, 1f, 0.3f, Interpolation.pow2Out)
                        )
                )
        );
    }

    /**
     * A single halo burst, brighter (alpha 1) and smaller (grows to 1.3) than the looping pulse,
     * with no scale pulse of the button.
     */
    public void highlightOnce() {
        setTransform(true);
        setOrigin(Align.center);
        // Not stored in highlightAction, so a running highlight() pulse stays the one that
        // removeHighlight cancels.
        addAction(
                        Actions.sequence(
                                Actions.run(() -> {
                                    highLightImage.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
                                    highLightImage.setScale(0.7f);
                                    highLightImage.setVisible(true);

                                    highLightImage.getColor().a = 1.0f;
                                    highLightImage.addAction(Actions.fadeOut(0.9f));
                                    highLightImage.addAction(Actions.scaleTo(1.3f, 1.3f, 1.6f, Interpolation.pow3Out));
                                })
                        )
        );
    }

    /**
     * Runs the same overlay fade as a direction change, in over 1 s and out over 1 s, but changes
     * no direction and fires no halo.
     */
    public void highlightOnceTransition() {
        transitionFgImage.addAction(
            Actions.sequence(
                Actions.parallel(
                        Actions.sequence(
                                Actions.color(style.transitionFgColor),
                                Actions.alpha(0f),
                                Actions.visible(true),
                                Actions.fadeIn(TRANSITION_FG_TIME, Interpolation.pow3Out),

                                Actions.fadeOut(1f),
                                Actions.visible(false)
                        )
                )
            )
        );
    }

    /**
     * Acts only while the highlight loop is attached: it removes the loop, resets any mid-pulse
     * scale, and hides the halo. The halo's own fade and scale actions are left running.
     */
    public void removeHighlight() {
        for (Action action : getActions()) {
            if (action.equals(highlightAction)) {
                removeAction(highlightAction);
                setScale(1f);
                highLightImage.setVisible(false);
            }
        }
    }

            /**
             * Cancels a running show animation along with any other action except setCountAction.
             * The animated path fades out over TRANSITION_TIME and then jumps to the lower
             * position, since moveTo has no duration.
             */
            public void hide(boolean animated) {
                removeHighlight();

                if (isShown) {
                    isShown = false;

                    // Removing actions here also drops any rotation on the button itself, but not
                    // the actions on its child images.
                    for (Action action : getActions()) {
                        if (!action.equals(setCountAction)) {
                            removeAction(action);
                        }
                    }

                    if (animated) {
                        addAction(Actions.sequence(
                                Actions.fadeOut(TRANSITION_TIME),
                                Actions.moveTo(beforeTransitionPosition.x, beforeTransitionPosition.y)
                        ));
                    } else {
                        getColor().a = 0f;
                        setPosition(beforeTransitionPosition.x, beforeTransitionPosition.y);
                    }
                }
            }

            /**
             * Mirror of hide: it cancels a running hide, then fades in and slides up to the stored
             * position together, easing out over TRANSITION_TIME.
             */
            public void show(boolean animated) {
                removeHighlight();

                if (!isShown) {
                    isShown = true;

                    for (Action action : getActions()) {
                        if (!action.equals(setCountAction)) {
                            removeAction(action);
                        }
                    }

                    if (animated) {
                        addAction(Actions.parallel(
                                Actions.fadeIn(TRANSITION_TIME),
                                Actions.moveTo(afterTransitionPosition.x, afterTransitionPosition.y, TRANSITION_TIME, Interpolation.pow3Out)
                        ));
                    } else {
                        getColor().a = 1f;
                        setPosition(afterTransitionPosition.x, afterTransitionPosition.y);
                    }
                }
            }

            /**
             * Recentres the clock over 0.7 s and fades the label out over 0.2 s. It does not
             * cancel setCountAction, so a pending count still moves the clock left later.
             */
            public void displayWithoutCount(boolean animated) {
                removeHighlight();

                if (animated) {
                    foregroundGroup.clearActions();
                    countLabel.clearActions();
                    foregroundGroup.addAction(Actions.moveToAligned(getWidth() / 2, getHeight() / 2, Align.center, 0.7f, Interpolation.pow3Out));
                    countLabel.addAction(Actions.fadeOut(0.2f));
                } else {
                    foregroundGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
                    countLabel.getColor().a = 0f;
                }
            }

            /**
             * Replaces any pending count and stops the children's current animations before
             * scheduling the new update after delay seconds.
             */
            public void setCountAfterDelay(final int count, float delay, final boolean shouldAnimate) {
                removeHighlight();

                this.count = count;
                removeAction(setCountAction);
                foregroundGroup.clearActions();
                countLabel.clearActions();
                addAction(this.setCountAction = new SequenceAction(
                        Actions.delay(delay),
                        Actions.run(() -> {
                            // Cleared again when the delay ends, because displayWithoutCount may
                            // have started child animations during the wait.
                            foregroundGroup.clearActions();
                            countLabel.clearActions();

                            if (shouldAnimate) {
                                // The clock recentres in 0.5 s, waits 0.2 s, and slides left to
                                // IMAGE_PADDING in 0.8 s, 1.5 s in all.
                                foregroundGroup.addAction(Actions.sequence(
                                        Actions.moveToAligned(getWidth() / 2, getHeight() / 2, Align.center, 0.5f, Interpolation.pow3Out),
                                        Actions.delay(0.2f),
                                        Actions.moveToAligned(IMAGE_PADDING, getHeight() / 2, Align.left, 0.8f, Interpolation.pow4Out)
                                ));

                                // The text changes only after the label has faded out. It then
                                // jumps to 2 * LABEL_PADDING from the right and slides to
                                // LABEL_PADDING while fading in. For width 200, its right edge
                                // moves from 124 to 162, starting about 0.88 s after the delay.
                                countLabel.addAction(Actions.sequence(
                                        Actions.fadeOut(0.18f),
                                        Actions.run(() -> countLabel.setText(count)),
                                        Actions.delay(0.7f),
                                        Actions.moveToAligned(getWidth() - LABEL_PADDING * 2, getHeight() / 2, Align.right),
                                        Actions.parallel(
                                                Actions.fadeIn(0.25f),
                                                Actions.moveToAligned(getWidth() - LABEL_PADDING, getHeight() / 2, Align.right, 0.6f, Interpolation.pow4Out)
                                        )
                                ));

                            } else {
                                // The instant path puts the clock and label in their final places
                                // and makes the label fully opaque.
                                foregroundGroup.setPosition(IMAGE_PADDING, getHeight() / 2, Align.left);
                                countLabel.setText(count);
                                countLabel.setPosition(getWidth() - LABEL_PADDING, getHeight() / 2, Align.right);
                                countLabel.getColor().a = 1f;
                            }
                        })
                ));
            }

            /**
             * Only delegates to the parent, which runs this button's and its children's actions.
             */
            @Override
            public void act(float delta) {
                super.act(delta);
            }

            @Override
            public void setStyle(ButtonStyle style) {
                if (style == null) {
                    throw new NullPointerException("style cannot be null");
                }
                if (!(style instanceof TimeTravelButtonStyle)) {
                    throw new IllegalArgumentException("style must be a TimeTravelButtonStyle.");
                }
                super.setStyle(style);

                this.style = (TimeTravelButtonStyle) style;

                if (countLabel != null) {
                    Label.LabelStyle labelStyle = countLabel.getStyle();
                    labelStyle.font = this.style.font;
                    labelStyle.fontColor = this.style.fontColor;
                    countLabel.setStyle(labelStyle);
                }
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                final TimeTravelButtonStyle style = this.style;
                Color fontColor = style.fontColor;
                Color clockNeedleColor = style.clockNeedleColor;
                Color arrowColor = style.arrowColor;
                Color transitionFgColor = style.transitionFgColor;
                Drawable transitionFg = style.transitionFg;
                Drawable arrowImage;
                // Clockwise rotation uses the flipped arrow drawable.
                if (rotationDirection == Rotation.COUNTER_CLOCKWISE) {
                    arrowImage = style.arrowImage;
                } else {
                    arrowImage = style.arrowImageFlipped;
                }
                Drawable minuteImage = style.minuteImage;
                Drawable hourImage = style.hourImage;
                Drawable smallCircleImage = style.smallCircleImage;
                Drawable highLight = style.highLight;

                if (isPressed()) {
                    if (this.style.downFontColor != null) {
                        fontColor = this.style.downFontColor;
                    }
                    if (this.style.downClockNeedleColor != null) {
                        clockNeedleColor = this.style.downClockNeedleColor;
                    }
                    if (this.style.downArrowColor != null) {
                        arrowColor = this.style.downArrowColor;
                    }
                } else if (isOver()) {
                    if (this.style.overFontColor != null) {
                        fontColor = this.style.overFontColor;
                    }
                    if (this.style.overClockNeedleColor != null) {
                        clockNeedleColor = this.style.overClockNeedleColor;
                    }
                    if (this.style.overArrowColor != null) {
                        arrowColor = this.style.overArrowColor;
                    }
                }

                if (transitionFg != null) {
                    transitionFgImage.setDrawable(transitionFg);
                }

                if (arrowImage != null) {
                    this.arrowImage.setDrawable(arrowImage);
                }

                if (minuteImage != null) {
                    this.minuteImage.setDrawable(minuteImage);
                }

                if (hourImage != null) {
                    this.hourImage.setDrawable(hourImage);
                }

                if (smallCircleImage != null) {
                    this.smallCircleImage.setDrawable(smallCircleImage);
                }

                if (highLight != null) {
                    highLightImage.setDrawable(highLight);
                }

                if (fontColor != null) {
                    // Writes into the label's own style object, so the colour takes effect when
                    // the label draws in super.draw.
                    countLabel.getStyle().fontColor = fontColor;
                }

                // The arrow colour also tints the small circle, and the needle colour tints both
                // needles.
                if (arrowColor != null) {
                    this.smallCircleImage.setColor(arrowColor);
                    this.arrowImage.setColor(arrowColor);
                }

                if (clockNeedleColor != null) {
                    this.hourImage.setColor(clockNeedleColor);
                    this.minuteImage.setColor(clockNeedleColor);
                }

                super.draw(batch, parentAlpha);
            }

    /**
     * Adds to ButtonStyle's backgrounds the clock drawables, the font and the colours. Over and
     * down colours may be null and then fall back to the base colour in draw.
     */
    public static class TimeTravelButtonStyle extends ButtonStyle {
        public Drawable arrowImage;
        public Drawable arrowImageFlipped;
        public Drawable minuteImage;
        public Drawable hourImage;
        public Drawable smallCircleImage;
        public Drawable highLight;
        public Drawable transitionFg;
        public BitmapFont font;
        public Color fontColor;
        public Color overFontColor;
        public Color downFontColor;
        public Color arrowColor;
        public Color overArrowColor;
        public Color downArrowColor;
        public Color clockNeedleColor;
        public Color overClockNeedleColor;
        public Color downClockNeedleColor;
        public Color transitionFgColor;
    }

}
