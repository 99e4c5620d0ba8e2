/*
 * Builds a pop-up that asks the player to rate the game. It shows a title, a wrapped message and
 * three stacked buttons. Each button logs an analytics event tagged with its choice, plays the
 * click sound, stores a RateMeStatus value in preferences and hides the window, and the rate
 * button also opens a store page chosen by platform type. The window starts hidden. display()
 * shows it and sets a session flag on the game object, and refreshColor() rebuilds every widget
 * style from the Utils defaults.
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
import com.miriro.chronos.enums.RateMeStatus;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.services.FirebaseServices;

public class RateMeWindow extends AbstractWindow {

    /**
     * Drawable made from the white unit-pixel texture, shared by the filled style of all three
     * buttons and reused by refreshColor() when those styles are rebuilt.
     */
    TextureRegionDrawable unitPixel;

    private Label title;
    private Label message;
    private TextButton rateMe;
    private TextButton maybeLater;
    private TextButton never;

    public RateMeWindow(final MyGame myGame, Stage stage) {
        super(myGame, stage, false);

        title = new Label(MyGame.myBundle.get(MyBundle.RATE_ME_TITLE.value), Utils.getDefaultLabelStyle(myGame.mediumFont));
        // Title and message ignore touches, so hits on them fall through to the window itself.
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        // Scales the medium font to 60% of its size for the title only.
        title.setFontScale(0.6f);

        message = new Label(MyGame.myBundle.get(MyBundle.RATE_ME_MESSAGE.value), Utils.getDefaultLabelStyle(myGame.smallFont));
        message.setTouchable(Touchable.disabled);
        // Wrapping, together with the cell's prefWidth below, makes a long message break across
        // lines instead of widening the window.
        message.setWrap(true);
        message.setAlignment(Align.center);

        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.unitPixelTextureWhite));

        rateMe = new AbstractPopUpButton(MyGame.myBundle.get(MyBundle.RATE_NOW_OPTION.value), Utils.getDefaultTextButtonFilledStyle(myGame.smallFont, unitPixel));
        maybeLater = new AbstractPopUpButton(MyGame.myBundle.get(MyBundle.RATE_LATER_OPTION.value), Utils.getDefaultTextButtonFilledStyle(myGame.smallFont, unitPixel));
        never = new AbstractPopUpButton(MyGame.myBundle.get(MyBundle.RATE_NEVER_OPTION.value), Utils.getDefaultTextButtonFilledStyle(myGame.smallFont, unitPixel));

        // With their labels untouchable, hits land on the button actors, where the ClickListeners
        // are attached.
        rateMe.getLabel().setTouchable(Touchable.disabled);
        maybeLater.getLabel().setTouchable(Touchable.disabled);
        never.getLabel().setTouchable(Touchable.disabled);

        rateMe.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The event is logged before the platform check, so it is recorded even on
                // platforms that open no page.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_POPUP_EVENT.value,
                        "rate me");
                // On any application type other than Android, iOS or Desktop, no page opens, but
                // the status is still stored as RATED.
                if(Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    /*For android go to google play*/
                    Gdx.net.openURI("http://play.google.com/store/apps/details?id=com.miriro.chronos");
                }
                else if(Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    /*For ios go to apple store*/
                    Gdx.net.openURI("https://itunes.apple.com/app/id1551295225");
                }
                else if(Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
                    /*For desktop go to steam*/
                    Gdx.net.openURI("https://store.steampowered.com/app/1651930");
                }
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.preferences.setRateMeStatus(RateMeStatus.RATED.value);
                hide(false);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    // A pointer of -1 marks a mouse hover with no button pressed, so on desktop
                    // the hover sound plays when the cursor moves over the button.
                    if (pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            }
        });

        maybeLater.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The logging, sound and LATER status come from maybeLaterAction(), and only the
                // hide step is done here.
                maybeLaterAction();
                hide(false);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    if (pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            }
        });

        never.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_POPUP_EVENT.value,
                        "never");
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Storing NEVER is the only difference from the other buttons, apart from the
                // logged tag.
                myGame.preferences.setRateMeStatus(RateMeStatus.NEVER.value);
                hide(false);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    if (pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            }
        });

        // getWidth() is read before pack(), so it is the width the window had after the super
        // constructor. Each row holds one widget, top to bottom.
        add(title).expandX().prefWidth(getWidth()).pad(80, 50, 0, 50);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(60, 50, 50, 50);
        row();
        add(rateMe).padBottom(25);
        row();
        add(maybeLater).padBottom(25);
        row();
        add(never).padBottom(80);

        // Sizes the window to the preferred size of the rows just added.
        pack();

        // Called last, after layout, so the window is built at full size but starts hidden.
        hide(true);
    }

    public boolean hasExceededPopUpCount(){
        // Uses a strict comparison against 60: a stored value of 60 gives false and 61 gives true.
        return myGame.preferences.getRateMeRequiredLevelCompleteCountToDisplay() > 60;
    }

    public void maybeLaterAction(){
        myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_POPUP_EVENT.value,
                "maybe later");
        myGame.assets.playSound(Assets.SOUND_CLICK);
        myGame.preferences.setRateMeStatus(RateMeStatus.LATER.value);
    }

    @Override
    public void display() {
        super.display();
        // Set after the window is shown. This is a field on the game object, and this class does
        // not write it to preferences.
        myGame.rateMeShownOnceDuringSession = true;
    }

    public void refreshColor() {
        // Each call passes the font the widget already holds, so fonts are kept and the rest of
        // each style comes from the Utils factories.
        setStyle(Utils.getDefaultWindowStyle(myGame.mediumFont, myGame.assets));
        title.setStyle(Utils.getDefaultLabelStyle(title.getStyle().font));
        message.setStyle(Utils.getDefaultLabelStyle(message.getStyle().font));

        rateMe.setStyle(Utils.getDefaultTextButtonFilledStyle(rateMe.getStyle().font, unitPixel));
        maybeLater.setStyle(Utils.getDefaultTextButtonFilledStyle(maybeLater.getStyle().font, unitPixel));
        never.setStyle(Utils.getDefaultTextButtonFilledStyle(never.getStyle().font, unitPixel));
    }

}
