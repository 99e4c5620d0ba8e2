/*
 * Builds the confirmation pop-up shown before leaving the game: a title, a wrapped message, and
 * Exit and Cancel buttons stacked in one column. Exit plays a click sound, starts the hide
 * animation and asks the application to quit. Cancel, and a touch outside the window, only hide
 * it. The window starts hidden, and refreshColor reapplies every style from Utils.
 */
package com.miriro.chronos.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Utils;

public class ExitWindow extends AbstractWindow {

    /**
     * Kept so refreshColor can rebuild the button styles with the same fill drawable.
     */
    private TextureRegionDrawable unitPixel;
    private Label title, message;
    private TextButton exit, cancel;

    public ExitWindow(final MyGame myGame, Stage stage) {
        // true: a touch outside the window hides it.
        super(myGame, stage, true);

        // Creates the body content of the alert dialog: title, message, and buttons
        title = new Label(MyGame.myBundle.get(MyBundle.EXIT_POP_UP_TITLE.value), Utils.getDefaultLabelStyle(myGame.mediumFont));
        // Labels ignore touches, leaving hit tests to the window itself.
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        title.setFontScale(0.8f);

        message = new Label(MyGame.myBundle.get(MyBundle.EXIT_POP_UP_MESSAGE.value), Utils.getDefaultLabelStyle(myGame.smallFont));
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        // The white unit-pixel texture is the fill drawable of both buttons.
        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.unitPixelTextureWhite));
        TextButton.TextButtonStyle buttonStyle = Utils.getDefaultTextButtonFilledStyle(myGame.smallFont, unitPixel);
        // Both buttons share one style instance until refreshColor gives each its own.
        exit = new AbstractPopUpButton(MyGame.myBundle.get(MyBundle.EXIT.value), buttonStyle);
        cancel = new AbstractPopUpButton(MyGame.myBundle.get(MyBundle.CANCEL.value), buttonStyle);
        // Labels are made untouchable so hit tests stop at the button rather than its label.
        exit.getLabel().setTouchable(Touchable.disabled);
        cancel.getLabel().setTouchable(Touchable.disabled);

        // # Sets up the button listeners
        exit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // hide(false) starts the fade-out before Gdx.app.exit() requests the application
                // to close.
                myGame.assets.playSound(Assets.SOUND_CLICK);
                hide(false);
                Gdx.app.exit();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // The hover sound plays only on desktop and only for pointer -1, which scene2d
                // uses for mouse movement with no button pressed, so touch-enter events stay
                // silent.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                hide(false);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Same desktop-only hover sound as the Exit button.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // # Adds the content to the alert dialog
        this.add(title).expandX().prefWidth(this.getWidth()).pad(80, 50, 0, 50);
        this.row();
        this.add(message).expandX().prefWidth(this.getWidth()).pad(60, 50, 50, 50);
        this.row();
        this.add(exit).padBottom(25);
        this.row();
        this.add(cancel).padBottom(80);

        // pack sizes the window to its content, which refreshPosition needs before hide(true)
        // places it; hide(true) then leaves it invisible and untouchable until display is called.
        this.pack();
        hide(true);
    }

    /**
     * Reapplies the styles from Utils while keeping each widget's current font, so the window,
     * labels and buttons pick up whatever colours Utils now returns.
     */
    public void refreshColor() {
        this.setStyle(Utils.getDefaultWindowStyle(myGame.mediumFont, myGame.assets));
        title.setStyle(Utils.getDefaultLabelStyle(title.getStyle().font));
        message.setStyle(Utils.getDefaultLabelStyle(message.getStyle().font));
        exit.setStyle(Utils.getDefaultTextButtonFilledStyle(exit.getStyle().font, unitPixel));
        cancel.setStyle(Utils.getDefaultTextButtonFilledStyle(cancel.getStyle().font, unitPixel));
    }
}
