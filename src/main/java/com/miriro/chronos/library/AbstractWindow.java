/*
 * Base for modal pop-up windows that slide and fade in and out over the stage. The constructor
 * fixes the width at 80% of the world width and can add an outside-click listener, and subclasses
 * add their content and then size the window. display and hide both re-place the window through
 * refreshPosition before animating. They share the isShown flag, so a repeated display does not
 * restart its animation.
 */
package com.miriro.chronos.library;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.utils.Utils;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

public abstract class AbstractWindow extends Window {

    protected MyGame myGame;
    protected Stage stage;
    protected boolean isShown = false;

    /**
     * Starts with an empty title, and setTransform(false) draws children without a transform
     * matrix, which the position-only moveBy animations do not need.
     */
    public AbstractWindow(final MyGame myGame, Stage stage, boolean hideOnOutsideClick) {
        super("", Utils.getDefaultWindowStyle(myGame.mediumFont, myGame.assets));
        setTransform(false);
        this.myGame = myGame;
        this.stage = stage;

        setModal(true);
        setMovable(false);
        setResizable(false);
        setWidth(MyGame.WORLD_WIDTH * 0.8f);
        setOrigin(Align.center);
        align(Align.center);

        // A modal window receives touches outside itself, so local coordinates below 0 or past its
        // size mean the touch missed the content; returning true consumes every touch either way.
        if (hideOnOutsideClick) {
            addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                        hide(false);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Shows the window with an animation
     */
    public void display() {
        refreshPosition();
        // This guard keeps a second call while shown from replaying the animation, and
        // clearActions stops any running hide animation.
        if (!isShown) {
            isShown = true;
            clearActions();
            setVisible(true);
            getColor().a = 0;
            setTouchable(Touchable.enabled);
            // Starts 50 units above the rest position and slides down 50 over 0.3 s while fading
            // from alpha 0 to 1.
            setY(getY() + 50);
            addAction(sequence(
                    parallel(
                            fadeIn(0.3f),
                            Actions.moveBy(0, -50, 0.3f, Interpolation.pow3Out)
                    )
            ));
        }
    }

    /**
     * Hides the window, instantly or with an animation
     */
    public void hide(boolean instantly) {
        // hide always snaps to the rest position first and then rises 50 while fading, so a hide
        // during display starts from the resting spot.
        refreshPosition();
        isShown = false;
        clearActions();
        // Touch is disabled at once, so buttons cannot be clicked during the fade-out; display
        // re-enables it.
        setTouchable(Touchable.disabled);
        if (instantly) {
            setVisible(false);
        } else {
            // visible(false) runs only after the 0.4 s fade and rise finish.
            addAction(sequence(
                    parallel(
                            fadeOut(0.4f),
                            Actions.moveBy(0, 50, 0.4f, Interpolation.pow3Out)
                    ),
                    visible(false)
            ));
        }
    }

    /**
     * Centres horizontally and puts the bottom edge at 60% of the free vertical space; for
     * example, a stage height of 1920 and a window height of 800 give y = (1920 - 800) * 0.6 =
     * 672.
     */
    protected void refreshPosition() {
        setPosition(((stage.getWidth() - getWidth()) / 2), ((stage.getHeight() - getHeight()) * 0.6f));
    }

    public boolean isShown() {
        return isShown;
    }

    /**
     * Pop-up button with a wrapped, padded label
     */
    class AbstractPopUpButton extends TextButton {

        /**
         * The label wraps within 62% of the world width and is padded 30 top and bottom and 40
         * left and right, so long translations make the button taller.
         */
        public AbstractPopUpButton(String text, TextButtonStyle style) {
            super(text, style);
            this.getLabel().setWrap(true);
            this.getLabelCell().width(MyGame.WORLD_WIDTH * 0.62f);
            this.getLabelCell().pad(30, 40, 30, 40);
        }
    }
}
