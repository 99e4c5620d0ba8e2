/*
 * Shows a two-step ad consent pop-up over the stage. Step one explains the choice and offers
 * buttons, and step two confirms the decision with a close button. Both step tables are built once
 * in the constructor, then swapped into the window by goToStep1 and goToStep2, which clear the
 * window, add one table, repack and reposition. A consent click stores the status in preferences,
 * sets the ads service's personalization flag, logs an analytics event, fills the step-two message
 * and then triggers ad loading. display always restarts at step one, and display and hide change
 * touchability, visibility, an alpha fade and the isShown flag together.
 */
package com.miriro.chronos.library;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.enums.GDPRStatus;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.services.FirebaseServices;
import com.miriro.chronos.utils.themes.Theme;

public class GDPRConsentWindow extends AbstractWindow {
    MyGame myGame;

    /**
     * Shared by every step-one button and by the close button; built once from the small font and
     * a white unit-pixel drawable.
     */
    TextButton.TextButtonStyle textButtonStyle;
    Label.LabelStyle labelStyleMedium;
    Label.LabelStyle labelStyleSmall;
    Label.LabelStyle labelStyleSmallBold;

    /**
     * Scale for titles and regular body text; fontScaleBigger is used for the bold middle message
     * and for all button labels.
     */
    private float fontScaleDefault = 0.75f;
    private float fontScaleBigger = 0.9f;

    Table tableStep1;

    Table tableStep2;
    Label titleStep2;
    Label messageStep2;
    TextButton close;

    /**
     * Set by display and hide and returned by isShown, regardless of whether the alpha fade has
     * finished.
     */
    private boolean isShown = false;

    public GDPRConsentWindow(MyGame myGame, Stage stage) {
        super(myGame, stage, true);
        this.myGame = myGame;

        // Order matters: the two content builders read the tables and styles created here, so
        // running them first would leave them working with null fields.
        initializeTablesAndStyles();
        initializeTable1Content();
        initializeTable2Content();

        // The window starts fully transparent, untouchable and invisible, so the first display
        // fades in from alpha 0.
        addAction(Actions.alpha(0));
        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    private void initializeTablesAndStyles() {
        // Initialize tables
        tableStep1 = new Table();
        // Width is 85% of the window width available right after the super constructor; the
        // content builders pass it as the preferred width of wrapped labels, so their text wraps
        // inside it.
        tableStep1.setWidth(getWidth() * 0.85f);
        tableStep1.setOrigin(Align.center);
        tableStep1.align(Align.center);

        tableStep2 = new Table();
        tableStep2.setWidth(getWidth() * 0.85f);
        tableStep2.setOrigin(Align.center);
        tableStep2.align(Align.center);

        // Set backgrounds to the tables
        tableStep1.setBackground(new TextureRegionDrawable(new TextureRegion(myGame.assets.unitPixelTextureWhite))
                .tint(Utils.getTheme().getColor(Theme.Entity.POP_UP_DIALOG_BACKGROUND)));
        // Both backgrounds are a white one-pixel texture stretched over the table and tinted with
        // the theme's pop-up background colour, which is read only once, here at construction.
        tableStep2.setBackground(new TextureRegionDrawable(new TextureRegion(myGame.assets.unitPixelTextureWhite))
                .tint(Utils.getTheme().getColor(Theme.Entity.POP_UP_DIALOG_BACKGROUND)));

        // Styles
        textButtonStyle = Utils.getDefaultTextButtonFilledStyle(myGame.smallFont, new TextureRegionDrawable(new TextureRegion(myGame.assets.unitPixelTextureWhite)));
        labelStyleMedium = Utils.getDefaultLabelStyle(myGame.mediumFont);
        labelStyleSmall = Utils.getDefaultLabelStyle(myGame.smallFont);
        labelStyleSmallBold = Utils.getDefaultLabelStyle(myGame.smallFontBoldGdpr);
    }

    private void initializeTable1Content() {
        // Prints the stored consent status to standard output each time the window is built.
        System.out.println("CURRENT CONSENT: " + myGame.preferences.getGdprConsentStatus());

        Label title = new Label(MyGame.myBundle.get(MyBundle.GDPR_TITLE.value), labelStyleMedium);
        title.setFontScale(fontScaleDefault);
        // Text labels are made untouchable so they don't take input; the privacy link below stays
        // touchable because it has its own click listener.
        title.setTouchable(Touchable.disabled);

        Label messageA = new Label(MyGame.myBundle.get(MyBundle.GDPR_INTRO_MESSAGE_A.value), labelStyleSmall);
        messageA.setFontScale(fontScaleDefault);
        messageA.setTouchable(Touchable.disabled);
        messageA.setWrap(true);

        Label messageB = new Label(MyGame.myBundle.get(MyBundle.GDPR_INTRO_MESSAGE_B.value), labelStyleSmallBold);
        messageB.setFontScale(fontScaleBigger);
        messageB.setTouchable(Touchable.disabled);
        messageB.setWrap(true);

        Label messageC = new Label(MyGame.myBundle.get(MyBundle.GDPR_INTRO_MESSAGE_C.value), labelStyleSmall);
        messageC.setFontScale(fontScaleDefault);
        messageC.setTouchable(Touchable.disabled);
        messageC.setWrap(true);

        Label privacyPolicyLink = new Label(MyGame.myBundle.get(MyBundle.GDPR_PRIVACY_POLICY_LINK.value), labelStyleSmall);
        privacyPolicyLink.setWrap(true);
        privacyPolicyLink.setFontScale(fontScaleDefault);

        AbstractPopUpButton consentYes = new AbstractPopUpButton(MyGame.myBundle.get(MyBundle.GDPR_CONSENT_TARGETED_ADS.value), textButtonStyle);
        consentYes.getLabel().setFontScale(fontScaleBigger);

        AbstractPopUpButton consentNo = new AbstractPopUpButton(MyGame.myBundle.get(MyBundle.GDPR_CONSENT_NON_TARGETED_ADS.value), textButtonStyle);
        consentNo.getLabel().setFontScale(fontScaleBigger);

        AbstractPopUpButton payForApp = new AbstractPopUpButton(MyGame.myBundle.get(MyBundle.GDPR_PAY_FOR_APP.value), textButtonStyle);
        payForApp.getLabel().setFontScale(fontScaleBigger);

        // Step one stacks rows top to bottom: the title, three wrapped messages with 50 px side
        // padding, the link, then the three buttons, with 100 px gaps before the buttons and at
        // the table's top and bottom edges.
        tableStep1.add(title).padBottom(50).padTop(100);
        tableStep1.row();
        tableStep1.add(messageA).expandX().prefWidth(tableStep1.getWidth()).pad(0, 50f, 50f, 50f);
        tableStep1.row();
        tableStep1.add(messageB).expandX().prefWidth(tableStep1.getWidth()).pad(0, 50f, 50f, 50f);
        tableStep1.row();
        tableStep1.add(messageC).expandX().prefWidth(tableStep1.getWidth()).pad(0, 50f, 50f, 50f);
        tableStep1.row();
        tableStep1.add(privacyPolicyLink).expandX().prefWidth(tableStep1.getWidth()).pad(0, 50f, 100f, 50f);
        tableStep1.row();
        tableStep1.add(consentYes ).padBottom(25);
        tableStep1.row();
        tableStep1.add(consentNo).padBottom(25);
        tableStep1.row();
        tableStep1.add(payForApp).padBottom(100);

        // Listeners
        consentYes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The choice is stored and pushed to the ads service before goToStep2, so the ad
                // loads that goToStep2 requests happen after the new setting is applied.
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.preferences.setGdprConsentStatus(GDPRStatus.PERSONALIZED.value);
                myGame.googleAdsServices.setPersonalizedStatus(true);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "targetedAds");
                goToStep2(MyGame.myBundle.get(MyBundle.GDPR_DECISION_MESSAGE_TARGETED.value));
            }
        });

        consentNo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Same sequence as the targeted choice, but it stores the non-personalized status
                // and switches personalization off.
                myGame.preferences.setGdprConsentStatus(GDPRStatus.NON_PERSONALIZED.value);
                myGame.googleAdsServices.setPersonalizedStatus(false);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "nonTargetedAds");
                goToStep2(MyGame.myBundle.get(MyBundle.GDPR_DECISION_MESSAGE_NON_TARGETED.value));
            }
        });

        payForApp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });

        privacyPolicyLink.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the privacy policy page through libGDX's net module, which hands the URI
                // to the platform's browser or handler.
                Gdx.net.openURI("https://www.gamestudio.example/privacy-policy");
            }
        });
    }

    private void initializeTable2Content() {
        titleStep2 = new Label(MyGame.myBundle.get(MyBundle.GDPR_TITLE.value), labelStyleMedium);
        titleStep2.setFontScale(fontScaleDefault);
        titleStep2.setTouchable(Touchable.disabled);

        // Empty until goToStep2 supplies the decision text; centred within its wrapped width.
        messageStep2 = new Label("", labelStyleSmall);
        messageStep2.setTouchable(Touchable.disabled);
        messageStep2.setFontScale(fontScaleDefault);
        messageStep2.setWrap(true);
        messageStep2.setAlignment(Align.center);


        close = new TextButton(MyGame.myBundle.get(MyBundle.CLOSE.value), textButtonStyle);
        // 50 px of padding on each side of the label makes the close button wider than its text.
        close.getLabelCell().pad(0, 50f, 0, 50f);

        tableStep2.add(titleStep2).padBottom(50).padTop(100);
        tableStep2.row();
        tableStep2.add(messageStep2).expandX().prefWidth(tableStep2.getWidth()).pad(0, 50f, 100f, 50f);
        tableStep2.row();
        tableStep2.add(close).padBottom(100);

        // Listeners
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // Hides without resetting the step; the next display switches back to step one.
                hide();
            }
        });
    }

    private void goToStep1() {
        // Replaces whichever step is showing. The window clips to its bounds, so it is repacked
        // to the step and positioned again.
        clearChildren();
        add(tableStep1);
        pack();
        refreshPosition();
    }

    // Update message based on step 1 and go to step 2
    public void goToStep2(String message) {
        // The text is set before the table is added and packed, so pack measures the wrapped
        // message at its final height.
        messageStep2.setText(message);
        clearChildren();
        add(tableStep2);
        pack();
        refreshPosition();

        // Load ads
        myGame.tryToLoadInterstitialAds();
        myGame.tryToLoadBannerAds();
        myGame.tryToShowBannerAds();
        myGame.tryToLoadRewardedAds();
    }

    @Override
    public void display() {
        // Update main window layout
        goToStep1();

        // Enable touchable
        setTouchable(Touchable.enabled);
        // Made visible before the 0.2 s fadeIn starts so the fade is drawn; alpha is 0 at that
        // point, set either by the constructor or by the previous fadeOut.
        setVisible(true);

        // Display
        addAction(Actions.fadeIn(0.2f));

        this.isShown = true;
    }

    public void hide() {
        // Disable touchable
        setTouchable(Touchable.disabled);
        // Visibility drops immediately, so the 0.2 s fadeOut is not seen on screen; it still runs
        // and leaves alpha at 0, ready for the next fadeIn.
        setVisible(false);

        // Hide
        addAction(Actions.fadeOut(0.2f));

        this.isShown = false;
    }

    @Override
    public boolean isShown() {
        return isShown;
    }
}
