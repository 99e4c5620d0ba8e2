/*
 * Plays the opening splash: on desktop a company credit, then a title with a clock made of
 * rotating images and a pulsing start button, then after start a quote, before handing over to the
 * game screen. The constructor builds every actor and queues the entrance actions on the stage.
 * Pressing start, or Enter or Space on desktop, runs exitSequence, whose action chain finally sets
 * readyToSwitchScreen. Each render() frame polls tryToSwitchToGameScreen, which then waits for
 * cloud-save and in-app-purchase readiness, or a timeout, before setting the game screen. Until
 * start is pressed everything is drawn in the theme opposite to the current one; colorChange and
 * the growing Halo then switch to the current theme.
 */
package com.miriro.chronos.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.library.ExitWindow;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

import space.earlygrey.shapedrawer.ShapeDrawer;

public class AnimatedSplashScreen extends BaseScreen {

    final String TAG = getClass().getSimpleName();

    /**
     * When false, the screen switches as soon as readyToSwitchScreen is set, without waiting for
     * cloud or purchase readiness; when true, data loaded by the platform services is written into
     * the preferences.
     */
    private boolean loadFromCloud;
    /**
     * Sum of unclamped render deltas, compared with
     * MyGame.MAX_WAIT_TIME_CLOUD_SAVE_LOAD_IN_SECONDS so the wait for cloud and purchase readiness
     * ends after that long.
     */
    private float elapsedTime = 0f;
    /**
     * Latch set once cloud saving is off, the user signed out, or the first cloud load finished or
     * failed.
     */
    private boolean cloudSavingReady = false;
    private boolean iapReady = false;

    private VerticalGroup companySplash;
    private Label miriroLabel, presentsLabel;
    private Label theLabel, chrLabel, nosLabel, principleLabel, quote, quoteAuthor;
    private Image SSTTDonut, SSTTArrow, SSTTHour, SSTTMinute;
    private Group timeTravelGroup;
    /**
     * iOS-only fade-in factor for the ticking sound, from 0 up to 1.
     */
    private float volumePercentage = 0f;
    private Sound clockTicking;
    /**
     * Id returned by loop(), needed to change the volume of that one playing instance.
     */
    private long clockTickingId;
    /**
     * Theme opposite to the current one; the background, title, clock and button use it until
     * start is pressed.
     */
    private Theme opposite;
    private boolean enableCompanySplash;

    private TextButton playButton;
    /**
     * Gate for tryToSwitchToGameScreen; set at the end of the quote fade, or right after the title
     * fade when the user skipped.
     */
    private boolean readyToSwitchScreen;

    private Halo halo;
    private ExitWindow exitWindow;
    /**
     * Set 0.2 s after start is handled, so the click or key press that hit start does not also
     * count as a skip through the stage-level listener.
     */
    private boolean playButtonClicked;
    /**
     * Tells the title fade-out callback in exitSequence not to play the quote at all.
     */
    private boolean userActivateSkip;
    /**
     * Set once the title has faded out; from then on a skip cuts the quote's own fade short.
     */
    private boolean titleFadedOut;
    private Table titleTable;

    /**
     * The order of the init calls matters: initHaloImage reads the clock donut's stage position,
     * so it needs the laid-out title table from initializeMiddleGroup, and entranceSequence
     * animates actors that must already exist.
     */
    public AnimatedSplashScreen(MyGame myGame, boolean loadFromCloud) {
        super(myGame);
        this.loadFromCloud = loadFromCloud;
        MY_GAME.music.pause();
        clockTicking = MY_GAME.assets.manager.get(Assets.SOUND_TICKING_CLOCK_SLOW);
        MY_GAME.background.setVisible(false);

        // The company credit, and its 4 s head start, only happen on desktop.
        enableCompanySplash = Gdx.app.getType() == Application.ApplicationType.Desktop;
        opposite = (Utils.getTheme().equals(Utils.LIGHT_THEME) ? Utils.DARK_THEME : Utils.LIGHT_THEME);

        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();
        initHaloImage();
        initExitPopUp();

        entranceSequence();
    }

    private void initExitPopUp() {
        exitWindow = new ExitWindow(MY_GAME, stage);
        // Centres the exit window on the stage; it stays hidden until backAction displays it.
        exitWindow.setPosition((stage.getWidth() - exitWindow.getWidth()) / 2f, (stage.getHeight() - exitWindow.getHeight()) / 2f);
        stage.addActor(exitWindow);
    }

    /**
     * Empty hook; everything is built in initializeMiddleGroup.
     */
    public void initializeTopGroup() {
    }


    public void initializeMiddleGroup() {
        playButton = new TextButton(MyGame.myBundle.get(MyBundle.START.value), Utils.getDefaultTextButtonStyle(opposite, MY_GAME.mediumFont));
        playButton.align(Align.center);
        playButton.setOrigin(Align.center);
        playButton.getLabel().setFontScale(0.6f);
        playButton.setVisible(false);
        playButton.setTransform(true);
        playButton.setTouchable(Touchable.disabled);
        playButton.setSize(Utils.max(playButton.getWidth(), 300f), Utils.max(playButton.getHeight(), 100f));
        // With Align.top, the button's top edge sits at one third of the stage height.
        playButton.setPosition(stage.getWidth() / 2f, stage.getHeight() * 0.33f, Align.top);

        miriroLabel = new Label(MyGame.myBundle.get(MyBundle.MIRIRO.value), Utils.getDefaultLabelStyle(opposite, MY_GAME.largeFont));
        miriroLabel.setOrigin(Align.center);
        miriroLabel.setAlignment(Align.center);
        presentsLabel = new Label(MyGame.myBundle.get(MyBundle.PRESENTS.value), Utils.getDefaultLabelStyle(opposite, MY_GAME.smallFont));
        presentsLabel.setOrigin(Align.center);
        presentsLabel.setAlignment(Align.center);

        companySplash = new VerticalGroup();
        companySplash.addActor(miriroLabel);
        companySplash.addActor(presentsLabel);
        companySplash.setTouchable(Touchable.disabled);
        companySplash.pack();
        companySplash.setPosition(stage.getWidth() / 2f, stage.getHeight() * 0.54f, Align.center);
        // Starts fully transparent and hidden; the entrance sequence makes it visible and fades it
        // in.
        companySplash.getColor().a = 0f;
        companySplash.setVisible(false);

        theLabel = new Label("THE", Utils.getDefaultLabelStyle(opposite, MY_GAME.mediumFont));
        theLabel.setOrigin(Align.center);
        theLabel.setAlignment(Align.center);
        chrLabel = new Label("CHR", Utils.getDefaultLabelStyle(opposite, MY_GAME.largeFont));
        chrLabel.setOrigin(Align.center);
        chrLabel.setAlignment(Align.center);
        nosLabel = new Label("NOS", Utils.getDefaultLabelStyle(opposite, MY_GAME.largeFont));
        nosLabel.setOrigin(Align.center);
        nosLabel.setAlignment(Align.center);
        principleLabel = new Label("PRINCIPLE", Utils.getDefaultLabelStyle(opposite, MY_GAME.mediumFont));
        principleLabel.setOrigin(Align.center);
        principleLabel.setAlignment(Align.center);
        quote = new Label(MyGame.myBundle.get(MyBundle.QUOTE_SPLASHSCREEN.value), Utils.getDefaultLabelStyle(MY_GAME.quotesFont));
        quote.setOrigin(Align.center);
        quote.setAlignment(Align.center);
        quote.getColor().a = 0f;
        quoteAuthor = new Label("- Albert Einstein", Utils.getDefaultLabelStyle(MY_GAME.smallFont));
        quoteAuthor.setOrigin(Align.left);
        quoteAuthor.setAlignment(Align.left);
        quoteAuthor.getColor().a = 0f;
        // Scaling.none keeps each clock image at its region's natural size so the parts line up.
        SSTTDonut = new Image(new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(Assets.RegionName.SSTT_DONUT.value)), Scaling.none);
        SSTTArrow = new Image(new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(Assets.RegionName.SSTT_ARROW.value)), Scaling.none);
        SSTTHour = new Image(new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(Assets.RegionName.SSTT_HOUR.value)), Scaling.none);
        SSTTMinute = new Image(new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(Assets.RegionName.SSTT_MINUTE.value)), Scaling.none);
        SSTTDonut.setColor(opposite.getColor(Theme.Entity.LABEL));
        SSTTArrow.setColor(opposite.getColor(Theme.Entity.GAME_BG));
        SSTTHour.setColor(opposite.getColor(Theme.Entity.LABEL));
        SSTTMinute.setColor(opposite.getColor(Theme.Entity.LABEL));
        SSTTArrow.setOrigin(Align.center);
        SSTTHour.setOrigin(Align.center);
        SSTTMinute.setOrigin(Align.center);
        // The minute hand starts at 135 degrees. The arrow and minute hand turn once every 20 s
        // and the hour hand once every 480 s, until the start click clears these actions.
        SSTTMinute.setRotation(135f);
        SSTTArrow.addAction(Actions.forever(Actions.rotateBy(360f, 20f)));
        SSTTHour.addAction(Actions.forever(Actions.rotateBy(360f, 480f)));
        SSTTMinute.addAction(Actions.forever(Actions.rotateBy(360f, 20f)));

        timeTravelGroup = new Group();
        timeTravelGroup.addActor(SSTTDonut);
        timeTravelGroup.addActor(SSTTArrow);
        timeTravelGroup.addActor(SSTTHour);
        timeTravelGroup.addActor(SSTTMinute);
        // Sizing the group to the donut and centring all four images in it makes them share one
        // pivot point.
        timeTravelGroup.setSize(SSTTDonut.getWidth(), SSTTDonut.getHeight());
        SSTTDonut.setPosition(timeTravelGroup.getWidth() / 2f, timeTravelGroup.getHeight() / 2f, Align.center);
        SSTTArrow.setPosition(timeTravelGroup.getWidth() / 2f, timeTravelGroup.getHeight() / 2f, Align.center);
        SSTTHour.setPosition(timeTravelGroup.getWidth() / 2f, timeTravelGroup.getHeight() / 2f, Align.center);
        SSTTMinute.setPosition(timeTravelGroup.getWidth() / 2f, timeTravelGroup.getHeight() / 2f, Align.center);


        // Three-row grid: THE spans all three columns, then CHR, the clock and NOS, then PRINCIPLE
        // spanning all three.
        titleTable = new Table();
        titleTable.add(theLabel).colspan(3);
        titleTable.row();
        titleTable.add(chrLabel);
        titleTable.add(timeTravelGroup).padRight(20).padLeft(20);
        titleTable.add(nosLabel);
        titleTable.row();
        titleTable.add(principleLabel).colspan(3);
        titleTable.pack();
        titleTable.setPosition(stage.getWidth() / 2f, stage.getHeight() * 0.66f, Align.center);

        // The quote takes the title's centre, since it only appears after the title has faded out.
        quote.setPosition(titleTable.getX(Align.center), titleTable.getY(Align.center), Align.center);
        // The author line goes 40 units below the quote's bottom, left-aligned with it.
        quoteAuthor.setPosition(quote.getX(Align.left), quote.getY(Align.bottom) - 40f, Align.topLeft);

        // Counts as a skip only after start was handled, never on the first launch, and only
        // before the switch is ready. Before the title has faded it only sets the flag; afterwards
        // it restarts both quote fades with a length of current quote alpha times 1.2 s, so at
        // alpha 0.5 it takes 0.6 s, and readyToSwitchScreen is set when that ends.
        ClickListener skipSplashListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (playButtonClicked && !MY_GAME.preferences.isFirstTimeOpenApp() && !readyToSwitchScreen) {
                    userActivateSkip = true;
                    if (titleFadedOut) {
                        quote.clearActions();
                        quoteAuthor.clearActions();
                        quote.addAction(Actions.sequence(Actions.fadeOut(quote.getColor().a * 1.2f), Actions.visible(false), Actions.run(() -> readyToSwitchScreen = true)));
                        quoteAuthor.addAction(Actions.sequence(Actions.fadeOut(quote.getColor().a * 1.2f), Actions.visible(false)));
                    }
                }
            }
        };

        ClickListener playButtonListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Disabling touch keeps a second click or key press from running the exit sequence
                // again.
                playButton.setTouchable(Touchable.disabled);
                SSTTArrow.clearActions();
                SSTTHour.clearActions();
                SSTTMinute.clearActions();
                colorChange();
                halo.explode();
                MY_GAME.assets.playSound(Assets.SOUND_DING);
                clockTicking.stop();
                // The menu music, paused in the constructor, restarts from its beginning.
                MY_GAME.music.setPosition(0f);
                MY_GAME.music.play();
                exitSequence();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    if (pointer == -1) MY_GAME.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        };

        playButton.addListener(playButtonListener);

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // Enter and Space act as start while the button accepts touch and then as a skip;
            // other keys return false so they go on to other listeners.
            InputListener keyListener = new InputListener() {

                @Override
                public boolean keyUp(InputEvent event, int keycode) {
                    switch (keycode) {
                        case Input.Keys.ENTER:
                        case Input.Keys.SPACE:
                            // The button only accepts touch between the entrance action that
                            // enables it and its own click.
                            if (playButton.isTouchable()) {
                                playButtonListener.clicked(null, 0f, 0f);
                            }
                            skipSplashListener.clicked(null, 0f, 0f);
                            break;

                        default:
                            return false;
                    }
                    return true;
                }
            };
            stage.addListener(keyListener);
        }

        // Attached to the stage, so a click anywhere, the start button included, reaches it.
        stage.addListener(skipSplashListener);


        // Actors drawn in the order added, so the play button is drawn above the quote and title.
        stage.addActor(companySplash);
        stage.addActor(titleTable);
        stage.addActor(quote);
        stage.addActor(quoteAuthor);
        stage.addActor(playButton);
    }

    public void initializeBottomGroup() {
    }

    /**
     * Sets the title parts and the donut, hour and minute images to transparent, then queues their
     * fades on a stage-level sequence so they can start after the company credit.
     */
    private void entranceSequence() {
        Gdx.app.log(TAG, "Splash screen entrance sequence initiated.");

        theLabel.getColor().a = 0f;
        chrLabel.getColor().a = 0f;
        nosLabel.getColor().a = 0f;
        principleLabel.getColor().a = 0f;
        SSTTDonut.getColor().a = 0f;
        SSTTHour.getColor().a = 0f;
        SSTTMinute.getColor().a = 0f;

        SequenceAction sequence = new SequenceAction();

        if (enableCompanySplash) {
            companySplash.addAction(Actions.sequence(Actions.visible(true),
                    Actions.delay(0.5f), Actions.fadeIn(1f),
                    Actions.delay(1.5f), Actions.fadeOut(1f)));
            // 0.5 s delay, 1 s fade-in, 1.5 s hold and 1 s fade-out add up to the 4 s the title
            // waits.
            sequence.addAction(Actions.delay(4f));
        }

        sequence.addAction(Actions.run(() -> {

            theLabel.addAction(Actions.sequence(Actions.delay(1f), Actions.fadeIn(1f)));
            chrLabel.addAction(Actions.sequence(Actions.delay(1.05f), Actions.fadeIn(1.8f)));
            SSTTDonut.addAction(Actions.sequence(Actions.delay(1.05f), Actions.fadeIn(1.8f)));
            SSTTMinute.addAction(Actions.sequence(Actions.delay(1.05f), Actions.fadeIn(1.8f)));
            SSTTHour.addAction(Actions.sequence(Actions.delay(1.05f), Actions.fadeIn(1.8f)));
            nosLabel.addAction(Actions.sequence(Actions.delay(1.05f), Actions.fadeIn(1.8f)));
            // Staggered starts: THE at 1 s, the clock and the CHR and NOS halves at 1.05 s,
            // PRINCIPLE at 1.1 s, each fading over a longer time.
            principleLabel.addAction(Actions.sequence(Actions.delay(1.1f), Actions.fadeIn(2.2f)));

            // On iOS the ticking starts muted and fades in from render()
            clockTickingId = clockTicking.loop(!Gdx.app.getType().equals(Application.ApplicationType.iOS) ? MyGame.SOUND_VOLUME * MY_GAME.preferences.getSoundOn() : 0);

            playButton.getColor().a = 0f;
            // After 1.6 s the button becomes visible and touchable and fades in over 2 s. 1.25 s
            // into that fade a pulse begins that repeats every 1.8 s: a 1 s pause, growing to 1.03
            // over 0.4 s, shrinking back over 0.4 s.
            playButton.addAction(Actions.sequence(
                    Actions.delay(1.6f),
                    Actions.visible(true),
                    Actions.touchable(Touchable.enabled),
                    Actions.parallel(
                            Actions.fadeIn(2f),
                            Actions.sequence(
                                    Actions.delay(1.25f),
                                    Actions.forever(Actions.sequence(
                                            Actions.delay(1f),
                                            Actions.scaleTo(1.03f, 1.03f, 0.4f, Interpolation.pow2Out),
                                            Actions.scaleTo(1f, 1f, 0.4f, Interpolation.pow2Out)))))));
        }));

        stage.addAction(sequence);
    }

    /**
     * clearActions stops the pulse; the two actions added next run side by side. The title waits 2
     * s and fades over 1.5 s. The quote then adds 0.3 s delay, 1.5 s in, 1.2 s hold and 1.5 s out,
     * so with no skip the switch becomes ready 8 s after the click.
     */
    private void exitSequence() {
        Gdx.app.log(TAG, "Exit sequence initiated, trying to switch to mainMenuScreen.");

        playButton.clearActions();
        playButton.addAction(Actions.sequence(Actions.delay(0.200f), Actions.run(() -> playButtonClicked = true)));
        playButton.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.visible(false)));

        titleTable.addAction(Actions.sequence(Actions.delay(2f), Actions.fadeOut(1.5f), Actions.visible(false), Actions.run(() -> {
            titleFadedOut = true;
            if (!userActivateSkip) {
                quote.addAction(Actions.sequence(Actions.delay(0.3f), Actions.fadeIn(1.5f), Actions.delay(1.2f), Actions.fadeOut(1.5f), Actions.visible(false), Actions.run(() -> readyToSwitchScreen = true)));
                quoteAuthor.addAction(Actions.sequence(Actions.delay(0.3f), Actions.fadeIn(1.5f), Actions.delay(1.2f), Actions.fadeOut(1.5f), Actions.visible(false)));
            } else {
                readyToSwitchScreen = true;
            }
        })));

    }

    /**
     * Runs every frame but does nothing until readyToSwitchScreen; the readiness flags only ever
     * go from false to true.
     */
    private void tryToSwitchToGameScreen() {
        if (readyToSwitchScreen) {
            if (!MyGame.isCloudSavingEnabled() || MY_GAME.preferences.isUserSignedOutExplicitly()) {
                Gdx.app.log(TAG, "Cloud saving is disabled or user signed out explicitly, going to main menu screen.");
                cloudSavingReady = true;
            } else {
                Gdx.app.log(TAG, "Waiting for cloud to finish loading or for silent login to fail. Elapsed time : " + elapsedTime);
                if (MY_GAME.platformServices.finishedFirstLoad() || MY_GAME.platformServices.failedFirstLoad()) {
                    cloudSavingReady = true;
                    if (loadFromCloud) {
                        MY_GAME.preferences.loadPreferencesFromBytes(MY_GAME.platformServices.getLoadedData());
                    }
                }
            }

            // Wait for the IAPManager to install
            if (!MY_GAME.iapManager.didTryToInstall()) {
                Gdx.app.log(TAG, "Waiting for IAPManager to install. Elapsed time : " + elapsedTime);
            } else {
                iapReady = true;
            }

            // Moves on if no cloud load was asked for, if both cloud and purchases are ready, or
            // once the wait has gone past the maximum time.
            if (!loadFromCloud || (cloudSavingReady && iapReady) || (elapsedTime > MyGame.MAX_WAIT_TIME_CLOUD_SAVE_LOAD_IN_SECONDS)) {
                if (elapsedTime > MyGame.MAX_WAIT_TIME_CLOUD_SAVE_LOAD_IN_SECONDS) {
                    Gdx.app.log(TAG, "Elapsed time longer then max allowed load time: " + elapsedTime + " > " + MyGame.MAX_WAIT_TIME_CLOUD_SAVE_LOAD_IN_SECONDS + ". Proceeding with main menu screen.");
                }

                // On Android the purchases are restored before leaving.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    MY_GAME.iapManager.purchaseRestore();
                }

                String level = MY_GAME.preferences.getLastPlayedLevel();
                // Trial builds never resume past the trial range: if the last level's number is
                // above NUMBER_OF_TRIAL_LEVELS, the name built by Utils.toLevelFilename from 1 and
                // that limit is used.
                if (MY_GAME.isTrial() && (Utils.getLevelFromLevelFileName(level) > MyGame.NUMBER_OF_TRIAL_LEVELS)) {
                    level = Utils.toLevelFilename(1, MyGame.NUMBER_OF_TRIAL_LEVELS);
                }

                Gdx.app.log(TAG, "Switching to game screen.");
                MY_GAME.setScreen(new GameScreen(MY_GAME, level, true));

                // Mark that the app has been opened before
                MY_GAME.preferences.setIsFirstTimeOpenApp(false);

                // The screen disposes of itself after handing over to the game screen.
                dispose();
            }
        }
    }

    /**
     * The local origin mapped to stage coordinates is the donut's bottom-left, so the centre is
     * its bottom-middle. The radius is that point's distance from the stage origin: for x 300 and
     * y 400, r is 500.
     */
    private void initHaloImage() {
        Vector2 vector = new Vector2();
        SSTTDonut.localToStageCoordinates(vector);
        float x = vector.x + SSTTDonut.getWidth() / 2f;
        float y = vector.y;
        float r = (float) Math.sqrt(x * x + y * y);

        // The halo takes the current theme's background color, is sent behind every actor, and
        // spreads that color over the opposite-theme background cleared in render.
        halo = new Halo(MY_GAME.shapeDrawer, r, 1.2f, Utils.getTheme().getColor(Theme.Entity.GAME_BG));
        halo.setPosition(x, y);
        stage.addActor(halo);
        halo.toBack();
    }

    private void colorChange() {
        // Each title label keeps its font but gets the current theme's default style in place of
        // the opposite-theme one.
        theLabel.setStyle(Utils.getDefaultLabelStyle(theLabel.getStyle().font));
        chrLabel.setStyle(Utils.getDefaultLabelStyle(chrLabel.getStyle().font));
        nosLabel.setStyle(Utils.getDefaultLabelStyle(nosLabel.getStyle().font));
        principleLabel.setStyle(Utils.getDefaultLabelStyle(principleLabel.getStyle().font));
        SSTTDonut.setColor(Utils.getTheme().getColor(Theme.Entity.LABEL));
        SSTTArrow.setColor(Utils.getTheme().getColor(Theme.Entity.GAME_BG));
        SSTTHour.setColor(Utils.getTheme().getColor(Theme.Entity.LABEL));
        SSTTMinute.setColor(Utils.getTheme().getColor(Theme.Entity.LABEL));
        playButton.setStyle(Utils.getDefaultTextButtonStyle(MY_GAME.mediumFont));
    }


    /**
     * On desktop Back opens the exit window; on other platforms it exits the app at once.
     */
    @Override
    public void backAction() {
        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
            exitWindow.display();
        } else {
            Gdx.app.exit();
        }
    }


    @Override
    public void render(float delta) {
        // Clears with the opposite theme's background; after start the expanding halo covers it
        // with the current one.
        Gdx.gl.glClearColor(opposite.getColor(Theme.Entity.GAME_BG).r,
                opposite.getColor(Theme.Entity.GAME_BG).g,
                opposite.getColor(Theme.Entity.GAME_BG).b,
                opposite.getColor(Theme.Entity.GAME_BG).a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // On iOS the step passed to the actions is capped at 1/30 s, so a long frame cannot make
        // animations jump; elapsedTime still adds the unclamped delta.
        stage.act(Gdx.app.getType() == Application.ApplicationType.iOS ? Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f) : delta);
        stage.draw();

        elapsedTime += delta;

        // iOS volume fade in
        if (Gdx.app.getType().equals(Application.ApplicationType.iOS) && (volumePercentage < 1)) {
            // Adds delta / 2 per frame, so the ticking reaches full volume after about 2 s of
            // frames.
            volumePercentage = Utils.min(1f, volumePercentage + delta / 2f);
            clockTicking.setVolume(clockTickingId, MyGame.SOUND_VOLUME * MY_GAME.preferences.getSoundOn() * volumePercentage);
        }

        tryToSwitchToGameScreen();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
        // Before start is pressed the music stays paused when the app resumes; after it, the music
        // is left alone.
        if (!playButtonClicked) {
            MY_GAME.music.pause();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Actor that draws a filled circle centred on its position once explode() is called. The
     * radius grows from 0 to finalRadius over explosionTime seconds, eased with exp5Out. It keeps
     * its own copy of the given color.
     */
    class Halo extends Actor {

        private ShapeDrawer shapeDrawer;

        private float finalRadius;
        private float explosionTime;
        private float currentRadiusPercentage;
        private float alpha;
        private boolean explode;
        private Color color;

        public Halo(ShapeDrawer shapeDrawer, float radius, float explosionTime, Color color) {
            this.currentRadiusPercentage = 0f;
            this.alpha = 1f;
            this.explode = false;
            this.shapeDrawer = shapeDrawer;
            this.finalRadius = radius;
            this.explosionTime = explosionTime;
            this.color = new Color(color);
        }

        public void explode() {
            explode = true;
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            if (explode) {
                // Progress is delta / explosionTime per frame, capped at 1: with 1.2 s, a 0.6 s
                // run gives 0.5.
                currentRadiusPercentage = Utils.min(1f, currentRadiusPercentage + (delta / explosionTime));
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            if (explode) {
                // Draws through the shared ShapeDrawer during the stage's draw pass, at the eased
                // fraction of finalRadius.
                shapeDrawer.filledCircle(getX(), getY(), Interpolation.exp5Out.apply(currentRadiusPercentage) * finalRadius, color);
            }
        }
    }
}
