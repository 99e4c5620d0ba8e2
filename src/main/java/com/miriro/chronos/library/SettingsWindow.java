/*
 * Builds the settings window, which shows either a settings page or a credits page in one
 * swappable cell above a fixed exit button. The constructor must call things in this order: fetch
 * the atlas, run initButtons (creates and sizes the widgets), run addListeners (wires the clicks)
 * and run createTable (lays out both pages from the sizes already computed). Toggle clicks write
 * to myGame.preferences and forward grid, color blind and theme changes to the current GameScreen.
 * refreshColor rebuilds every style from the active theme, and display always returns to the
 * settings page before showing the window.
 */
package com.miriro.chronos.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.customButtons.ColorBlindButton;
import com.miriro.chronos.customButtons.GridButton;
import com.miriro.chronos.customButtons.ThemeButton;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.screens.GameScreen;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.services.FirebaseServices;
import com.miriro.chronos.utils.themes.Theme;

/**
 * Uses myGame and the window layout calls inherited from AbstractWindow. Only the actor in the
 * first cell changes between the two pages.
 */
public class SettingsWindow extends AbstractWindow {

    /**
     * At any time exactly one of settingsContent and creditsContent sits in the window's first
     * cell. This one is placed there by the constructor.
     */
    private Table settingsContent;
    /**
     * Built once in createTable and attached to the window only while transitionToCredits has
     * swapped it into the content cell.
     */
    private Table creditsContent;

    private ImageButton googlePlayButton;
    private ImageButton achievementsButton;
    private ImageButton instagramButton;
    private ImageButton facebookButton;
    private ImageButton emailButton;
    private ImageButton twitterButton;
    private ImageButton youtubeButton;
    private ImageButton exitButton;
    private TextButton credits;
    private TextButton moreGames;

    private ImageButton musicButton;
    private ImageButton soundButton;
    private ThemeButton lightButton;
    private ThemeButton darkButton;
    private ColorBlindButton colorBlindButton;
    private GridButton gridButton;
    /**
     * White one-pixel drawable used as the base for tinted button backgrounds. tint returns a new
     * drawable, so this field stays white and can be tinted again on every style rebuild.
     */
    TextureRegionDrawable unitPixel;

    private Label theLabel;
    private Label chronosLabel;
    private Label principleLabel;
    private Label designedBy;
    private Label designerName;
    private Label soundtrack;
    private Label soundtrackName;
    private Label soundtrackAuthor;

    private Label settingsTitle;
    private Label communityMessage;

    /**
     * Kept as fields so refreshColor can rebuild the image button styles with the same images
     * after a theme change.
     */
    TextureRegionDrawable musicOnDrawable;
    TextureRegionDrawable musicOffDrawable;
    TextureRegionDrawable soundOnDrawable;
    TextureRegionDrawable soundOffDrawable;
    TextureRegionDrawable controllerOnDrawable;
    TextureRegionDrawable controllerOffDrawable;
    TextureRegionDrawable achievementDrawable;
    TextureRegionDrawable youtubeDrawable;
    TextureRegionDrawable instagramDrawable;
    TextureRegionDrawable facebookDrawable;
    TextureRegionDrawable twitterDrawable;
    TextureRegionDrawable emailDrawable;
    TextureRegionDrawable exitDrawable;

    /**
     * Must be assigned before initButtons runs, because every icon drawable is looked up in it.
     */
    private TextureAtlas atlas;

    /**
     * Used both as the gap inside themeGroup and in the totalWidth sum in initButtons, so the
     * width math matches the row that is actually drawn.
     */
    private final float THEME_BUTTONS_SPACING = 20;

    public SettingsWindow(MyGame game, Stage stage) {
        super(game, stage, true);

        // The atlas must already be loaded by the asset manager; get fails otherwise.
        atlas = game.assets.manager.get(Assets.DEFAULT_ATLAS);

        // createTable reads widths set by initButtons, and the listeners capture the buttons by
        // field, so these three calls cannot be reordered.
        initButtons();
        addListeners();
        createTable();

        // This is the cell that transitionToCredits and transitionToSettings later find with
        // getCell and swap.
        add(settingsContent).expandX().prefWidth(getWidth());
        row();
        // The exit button lives in its own row outside the swapped cell, so it stays visible on
        // both pages.
        add(exitButton).pad(80, 0, 50, 0);
        row();
        // Sizes the window to the settings page so its width and height are known before it is
        // first positioned.
        pack();

        hide(true);
    }

    /**
     * Builds both pages. The settings page lays out title, theme buttons, grid and color blind
     * toggles, the sound, music and account row, the community message, the social row and the
     * credits and more games buttons.
     */
    private void createTable() {

        // The theme buttons sit side by side; their cell sizes were already padded in initButtons
        // to match the widest row.
        HorizontalGroup themeGroup = new HorizontalGroup();
        themeGroup.space(THEME_BUTTONS_SPACING);
        // setTransform(false) makes libGDX draw the group's children without pushing a transform
        // matrix, which avoids flushing the batch for a group that is never rotated or scaled.
        themeGroup.setTransform(false);
        themeGroup.addActor(lightButton);
        themeGroup.addActor(darkButton);

        HorizontalGroup settingsLayerGroup = new HorizontalGroup();
        settingsLayerGroup.space(40);
        settingsLayerGroup.setTransform(false);
        settingsLayerGroup.addActor(musicButton);
        settingsLayerGroup.addActor(soundButton);
        // Which buttons join this row depends on the platform. Android gets music, sound, the
        // sign-in toggle and achievements (four buttons), any other non-desktop type gets three,
        // and Desktop gets only music and sound.
        if (Gdx.app.getType() == Application.ApplicationType.Android)
            settingsLayerGroup.addActor(googlePlayButton);

        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            settingsLayerGroup.addActor(achievementsButton);
        }

        // Packing here fixes the group's size before it is added as a table cell.
        settingsLayerGroup.pack();

        HorizontalGroup socialLayerGroup = new HorizontalGroup();
        socialLayerGroup.space(40);
        socialLayerGroup.setTransform(false);
        socialLayerGroup.addActor(instagramButton);
        socialLayerGroup.addActor(facebookButton);
        socialLayerGroup.addActor(emailButton);
        socialLayerGroup.pack();

        settingsContent = new Table();
        settingsContent.setOrigin(Align.center);
        settingsContent.align(Align.center);
        settingsContent.setWidth(getWidth());

        settingsContent.add(settingsTitle).pad(50, 0, 0, 0);
        settingsContent.row();
        settingsContent.add(themeGroup).pad(60, 0, 0, 0);
        settingsContent.row();
        settingsContent.add(gridButton).pad(20, 0, 0, 0);
        settingsContent.row();
        settingsContent.add(colorBlindButton).pad(20, 0, 0, 0);
        settingsContent.row();
        settingsContent.add(settingsLayerGroup).pad(80, 0, 0, 0);
        settingsContent.row();
        // The message wraps within the width of four buttons as wide as musicButton plus three
        // 40-pixel gaps. For example, 100-pixel buttons give 3 * 40 + 4 * 100 = 520.
        settingsContent.add(communityMessage)
                .expandX()
                .prefWidth(settingsLayerGroup.getSpace() * 3 + musicButton.getWidth() * 4)
                .pad(80, 0, 0, 0);
        settingsContent.row();
        settingsContent.add(socialLayerGroup).pad(50, 0, 0, 0);
        settingsContent.row();
        settingsContent.add(credits).pad(80, 0, 0, 0);
        settingsContent.row();
        settingsContent.add(moreGames).pad(30, 0, 0, 0);


        // Fixes the settings page size so the window's pack in the constructor can use it.
        settingsContent.pack();

        // The credits labels are created here rather than in initButtons because only the credits
        // page uses them. refreshColor restyles them later using whichever font each was given
        // here.
        theLabel = new Label("THE", Utils.getDefaultLabelStyle(myGame.smallFont));
        chronosLabel = new Label("CHRONOS", Utils.getDefaultLabelStyle(myGame.mediumFont));
        principleLabel = new Label("PRINCIPLE", Utils.getDefaultLabelStyle(myGame.smallFont));
        designedBy = new Label(MyGame.myBundle.get(MyBundle.DESIGNED_BY_LABEL.value), Utils.getDefaultLabelStyle(myGame.smallFont));
        designerName = new Label(MyGame.myBundle.get(MyBundle.COMPANY_NAME_LABEL.value), Utils.getDefaultLabelStyle(myGame.mediumFont));
        soundtrack = new Label(MyGame.myBundle.get(MyBundle.SOUND_TRACK_LABEL.value), Utils.getDefaultLabelStyle(myGame.smallFont));
        soundtrackName = new Label(MyGame.myBundle.get(MyBundle.SOUND_TRACK_NAME.value), Utils.getDefaultLabelStyle(myGame.mediumFont));
        soundtrackAuthor = new Label(MyGame.myBundle.get(MyBundle.SOUND_TRACK_AUTHOR_PREPOSITION.value) + MyGame.myBundle.get(MyBundle.SOUND_TRACK_AUTHOR.value), Utils.getDefaultLabelStyle(myGame.smallFont));

        // Small-font credit lines are shrunk slightly, to 0.9.
        theLabel.setFontScale(0.9f);
        chronosLabel.setFontScale(0.9f);
        principleLabel.setFontScale(0.9f);
        designedBy.setFontScale(0.9f);
        soundtrack.setFontScale(0.9f);
        soundtrackAuthor.setFontScale(0.9f);

        // The two names use the medium font, so they are scaled down further to 0.6 to keep them
        // close to the small lines in size.
        designerName.setFontScale(0.6f);
        soundtrackName.setFontScale(0.6f);

        creditsContent = new Table();
        creditsContent.setOrigin(Align.center);
        creditsContent.align(Align.center);

        creditsContent.add(theLabel).pad(60, 0, 0, 0);
        creditsContent.row();
        creditsContent.add(chronosLabel);
        creditsContent.row();
        // The large bottom pad separates the three-line title block from the attribution lines.
        creditsContent.add(principleLabel).padBottom(150);
        creditsContent.row();
        creditsContent.add(designedBy).padBottom(20);
        creditsContent.row();
        creditsContent.add(designerName).padBottom(80);
        creditsContent.row();
        creditsContent.add(soundtrack).padBottom(20);
        creditsContent.row();
        creditsContent.add(soundtrackName).padBottom(20);
        creditsContent.row();

        // This is the last row and has no bottom pad; the window's own layout supplies the space
        // before the exit button.
        creditsContent.add(soundtrackAuthor);
        creditsContent.pack();
    }

    private void initButtons() {
        // The title and message are made untouchable so clicks pass through them to the window.
        settingsTitle = new Label(MyGame.myBundle.get(MyBundle.SETTINGS_WINDOW_TITLE.value), Utils.getDefaultLabelStyle(myGame.mediumFont));
        settingsTitle.setTouchable(Touchable.disabled);
        settingsTitle.setFontScale(0.8f);
        communityMessage = new Label(MyGame.myBundle.get(MyBundle.COMMUNITY_MESSAGE.value), Utils.getDefaultLabelStyle(myGame.smallFont));
        // Wrapping must be on for the prefWidth set on this label's cell in createTable to break
        // the text into lines.
        communityMessage.setWrap(true);
        communityMessage.setFontScale(0.9f);
        communityMessage.setTouchable(Touchable.disabled);
        communityMessage.setAlignment(Align.center);

        // Each icon is found by region name in the default atlas; findRegion returns null when the
        // name is absent.
        controllerOnDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_CONTROLLER_ON.value));
        controllerOffDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_CONTROLLER_OFF.value));
        musicOnDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_MUSIC_ON.value));
        musicOffDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_MUSIC_OFF.value));
        soundOnDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_SOUND_ON.value));
        soundOffDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_SOUND_OFF.value));
        achievementDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_ACHIEVEMENTS.value));
        youtubeDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_YOUTUBE.value));
        instagramDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_INSTAGRAM.value));
        facebookDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_FACEBOOK.value));
        twitterDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_TWITTER.value));
        emailDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_EMAIL.value));
        exitDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_EXIT.value));
        // Built from a white texture so that tinting yields exactly the theme color.
        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.unitPixelTextureWhite));

        // For these toggles, checked means off (or signed out), as the checks below set it up.
        musicButton = new ImageButton(Utils.getDefaultToggleImageButtonStyle(musicOnDrawable, musicOffDrawable));
        soundButton = new ImageButton(Utils.getDefaultToggleImageButtonStyle(soundOnDrawable, soundOffDrawable));
        googlePlayButton = new ImageButton(Utils.getDefaultToggleImageButtonStyle(controllerOnDrawable, controllerOffDrawable));
        achievementsButton = new ImageButton(Utils.getDefaultImageButtonStyle(achievementDrawable));
        exitButton = new ImageButton(Utils.getDefaultImageButtonStyle(exitDrawable));

        // Starts checked, the signed-out look, whenever the platform reports no login.
        if (!myGame.platformServices.isLoggedIn()) {
            googlePlayButton.setChecked(true);
        }
        // The preference holds 0 or 1, and 0 means off, so a muted track starts checked.
        if (myGame.preferences.getMusicOn() == 0) {
            musicButton.setChecked(true);
        }
        if (myGame.preferences.getSoundOn() == 0) {
            soundButton.setChecked(true);
        }

        youtubeButton = new ImageButton(Utils.getDefaultImageButtonStyle(youtubeDrawable));
        instagramButton = new ImageButton(Utils.getDefaultImageButtonStyle(instagramDrawable));
        facebookButton = new ImageButton(Utils.getDefaultImageButtonStyle(facebookDrawable));
        twitterButton = new ImageButton(Utils.getDefaultImageButtonStyle(twitterDrawable));
        emailButton = new ImageButton(Utils.getDefaultImageButtonStyle(emailDrawable));

        credits = new TextButton(MyGame.myBundle.get(MyBundle.CREDITS_BUTTON.value), Utils.getDefaultTextButtonStyle(myGame.smallFont));
        credits.setHeight(getHeight() * 2);
        moreGames = new TextButton(MyGame.myBundle.get(MyBundle.MORE_GAMES_BUTTON.value), Utils.getDefaultTextButtonStyle(myGame.smallFont));
        moreGames.setHeight(getHeight() * 2);


        // At most one theme button starts checked: the one whose theme equals the current one.
        lightButton = new ThemeButton(MyGame.myBundle.get(MyBundle.LIGHT_BUTTON.value), getLightThemeTextButtonStyle(), myGame.assets);
        darkButton = new ThemeButton(MyGame.myBundle.get(MyBundle.DARK_BUTTON.value), getDarkThemeTextButtonStyle(), myGame.assets);
        lightButton.setChecked(Utils.getTheme().equals(Utils.LIGHT_THEME));
        darkButton.setChecked(Utils.getTheme().equals(Utils.DARK_THEME));

        // The checked state is restored from preferences, then onChange lets the button update
        // itself from that state. The click listener calls it again for the same reason.
        gridButton = new GridButton("", Utils.getDefaultTextButtonFilledStyle(myGame.smallFont, unitPixel), myGame.assets);
        gridButton.setChecked(myGame.preferences.isShowGrid());
        gridButton.onChange();

        colorBlindButton = new ColorBlindButton("", Utils.getDefaultTextButtonFilledStyle(myGame.smallFont, unitPixel), myGame.assets);
        colorBlindButton.setChecked(myGame.preferences.isColorBlindModeActivated());
        colorBlindButton.onChange();

        // Both theme buttons get the wider of the two preferred widths plus 100 of inner room. For
        // example, widths 120 and 140 give maxWidth 240, and totalWidth = 2 * 240 + 20 = 500.
        float maxWidth = Utils.max(lightButton.getPrefWidth(), darkButton.getPrefWidth()) + 100;
        float totalWidth = 2 * maxWidth + THEME_BUTTONS_SPACING;

        // Each toggle row's width is its label, a 30 pad left of the label, a 30 pad left of the
        // image, the image cell and a 30 pad on the right. For example, 200 + 30 + 30 + 50 + 30 =
        // 340.
        float gridWidth = gridButton.getMaxGridLabelWidth() + 30 + 30 + gridButton.getGridCell().getPrefWidth() + 30;
        float colorBlindWidth = colorBlindButton.getLabel().getPrefWidth() + 30 + 30 + colorBlindButton.getImageCell().getPrefWidth() + 30;

        // widest row sets the width the other rows are padded out to
        float max = Math.max(colorBlindWidth, Math.max(gridWidth, totalWidth));

        float leftPad = 0f;

        // If the theme row is the widest it gets no extra pad. Otherwise the shortfall is split
        // over four pads, left and right of both label cells. For example, totalWidth 400 and max
        // 500 gives 25 on each side, and 4 * 25 makes up the missing 100.
        if (totalWidth >= max) {
            leftPad = 0f;
        } else {
            leftPad = (max - totalWidth) / 4;
        }
        // Both theme labels get the same cell size, with height equal to the taller preferred
        // height plus 60, so the two buttons match exactly.
        lightButton.getLabelCell().
                size(maxWidth, Utils.max(lightButton.getPrefHeight(), darkButton.getPrefHeight()) + 60).
                padLeft(leftPad).
                padRight(leftPad);

        darkButton.getLabelCell().size(maxWidth, Utils.max(lightButton.getPrefHeight(), darkButton.getPrefHeight()) + 60).
                padLeft(leftPad).padRight(leftPad);

        // The cell sizes changed after the buttons were first laid out, so their hierarchy is
        // invalidated. refreshSelectThemeSize is then called with the new sizes in place.
        lightButton.invalidateHierarchy();
        darkButton.invalidateHierarchy();
        lightButton.refreshSelectThemeSize();
        darkButton.refreshSelectThemeSize();

        // A toggle row narrower than max takes the whole shortfall in front of its image, which
        // pushes the image to the right edge. For example, with max 500 and gridWidth 340, the
        // grid cell gets padLeft 160 + 30 = 190, and 30 + 200 + 190 + 50 + 30 = 500.
        leftPad = gridWidth >= max ? 0 : (max - gridWidth);
        // The label cell reuses the theme label cell's height so all three rows have the same
        // height.
        gridButton.getLabelCell().size(gridButton.getMaxGridLabelWidth(), lightButton.getLabelCell().getPrefHeight()).padLeft(30);
        gridButton.getGridCell().padRight(30).padLeft(leftPad + 30);
        leftPad = colorBlindWidth >= max ? 0 : (max - colorBlindWidth);
        colorBlindButton.getLabelCell().size(colorBlindButton.getLabel().getPrefWidth(), lightButton.getLabelCell().getPrefHeight()).padLeft(30);
        colorBlindButton.getImageCell().padRight(30).padLeft(leftPad + 30);
    }

    private void addListeners() {
        // By the time this runs, the button's own click handling has already toggled its checked
        // state. Both theme buttons are therefore reset from the theme actually in force, so
        // clicking the active theme leaves it checked instead of unchecking it.
        lightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.THEME_EVENT.value, "light mode");
                Theme theme = Utils.LIGHT_THEME;
                // setTheme's result decides whether the screen is told to recolor and the theme
                // name is saved. The current screen must be a GameScreen, or the cast throws.
                if (Utils.setTheme(theme)) {
                    ((GameScreen) myGame.getScreen()).onThemeChange();
                    myGame.preferences.setTheme(Utils.getTheme().getName());
                }
                lightButton.setChecked(Utils.getTheme().equals(theme));
                darkButton.setChecked(Utils.getTheme().equals(Utils.DARK_THEME));
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // libGDX reports pointer -1 for mouse movement with no button pressed, so the
                // hover sound plays only for a desktop mouse passing over, never for touches.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // Mirrors the light theme listener with the dark theme as the target.
        darkButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.THEME_EVENT.value, "dark mode");
                Theme theme = Utils.DARK_THEME;
                if (Utils.setTheme(theme)) {
                    ((GameScreen) myGame.getScreen()).onThemeChange();
                    myGame.preferences.setTheme(Utils.getTheme().getName());
                }
                lightButton.setChecked(Utils.getTheme().equals(Utils.LIGHT_THEME));
                darkButton.setChecked(Utils.getTheme().equals(theme));
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // Button's own click listener was added first and has already toggled isChecked, so the
        // screen receives the new state. onChange brings the button's look in line with it.
        gridButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                gridButton.onChange();
                ((GameScreen) myGame.getScreen()).onGridSettingsChanged(gridButton.isChecked());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // Works like the grid listener: the already toggled checked state is passed on to the
        // screen.
        colorBlindButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                colorBlindButton.onChange();
                ((GameScreen) myGame.getScreen()).onColorBlindSettingsChanged(colorBlindButton.isChecked());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // (x + 1) % 2 flips the stored flag: 0 becomes 1 and 1 becomes 0. Only the preference
        // changes here; nothing else is told about the new value.
        soundButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                int newVal = (myGame.preferences.getSoundOn() + 1) % 2;
                myGame.preferences.setSoundOn(newVal);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        musicButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                // The flag doubles as a volume factor: 0 mutes the track and 1 restores
                // MUSIC_VOLUME. The volume is applied at once, before the flag is saved.
                int newVal = (myGame.preferences.getMusicOn() + 1) % 2;
                myGame.music.setVolume(MyGame.MUSIC_VOLUME * newVal);
                myGame.preferences.setMusicOn(newVal);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        googlePlayButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // isChecked has already been toggled, so checked now means the user moved to
                // signed out; that logs out and records an explicit sign-out. Unchecked logs in
                // and clears that record. Only the logout path plays the click sound.
                if (googlePlayButton.isChecked()) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    myGame.platformServices.logout();
                    myGame.preferences.setIsUserSignedOutExplicitly(true);
                } else {
                    myGame.platformServices.login();
                    myGame.preferences.setIsUserSignedOutExplicitly(false);
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
        // Opens the platform's achievements view; no click sound is played.
        achievementsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.platformServices.showAchievementsView();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // Opens an external page through Gdx.net and logs a community analytics event tagged with
        // the button's name. The next two social buttons and the newsletter button work the same
        // way.
        youtubeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://video.example/channel/example-channel");
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "youtube");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        instagramButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://photos.example/example.studio");
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "instagram");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        twitterButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        facebookButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://social.example/ExampleStudio/");
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "facebook");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        emailButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://newsletter.example/signup");
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "newsletter");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // Plays the click sound, then hides the window with false passed to hide. The constructor
        // passes true instead.
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                hide(false);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // Swaps the settings page for the credits page inside this same window.
        credits.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                transitionToCredits();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });

        // The analytics event is logged on every platform, but only Android, iOS and Desktop open
        // a store page; any other application type opens nothing.
        moreGames.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value, "moreGames");
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI("https://play.example/store/apps/dev?id=0000000000000000000");
                } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    Gdx.net.openURI("https://apps.example/us/developer/example-studio/id000000000");
                } else if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {

                    Gdx.net.openURI("https://store.example/curator/00000000-Example-Studio/#browse");
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
    }

    /**
     * Exposes the sign-in toggle, whose checked state means signed out, as set in initButtons.
     */
    public ImageButton getGooglePlayButton() {
        return googlePlayButton;
    }

    /**
     * Table.getCell returns null when the actor is not in any cell. If the settings page is not
     * showing, the credits page already is and the call does nothing. pack resizes the window to
     * the new page, and refreshPosition is called afterwards.
     */
    private void transitionToCredits() {
        if (getCell(settingsContent) == null)
            return;
        getCell(settingsContent).setActor(creditsContent);
        pack();
        refreshPosition();
    }

    /**
     * The reverse of transitionToCredits, and a no-op when the settings page is already in the
     * cell.
     */
    private void transitionToSettings() {
        if (getCell(creditsContent) == null)
            return;
        getCell(creditsContent).setActor(settingsContent);
        pack();
        refreshPosition();
    }

    /**
     * Styles capture colors when they are built, so after a theme change each one is rebuilt from
     * Utils.getTheme(). Labels keep the font read from their current style.
     */
    public void refreshColor() {
        setStyle(Utils.getDefaultWindowStyle(myGame.mediumFont, myGame.assets));
        settingsTitle.setStyle(Utils.getDefaultLabelStyle(settingsTitle.getStyle().font));
        communityMessage.setStyle(Utils.getDefaultLabelStyle(communityMessage.getStyle().font));
        lightButton.setStyle(getLightThemeTextButtonStyle());
        darkButton.setStyle(getDarkThemeTextButtonStyle());
        gridButton.setStyle(Utils.getDefaultTextButtonFilledStyle(gridButton.getStyle().font, unitPixel));
        colorBlindButton.setStyle(Utils.getDefaultTextButtonFilledStyle(colorBlindButton.getStyle().font, unitPixel));
        musicButton.setStyle(Utils.getDefaultToggleImageButtonStyle(musicOnDrawable, musicOffDrawable));
        soundButton.setStyle(Utils.getDefaultToggleImageButtonStyle(soundOnDrawable, soundOffDrawable));
        googlePlayButton.setStyle(Utils.getDefaultToggleImageButtonStyle(controllerOnDrawable, controllerOffDrawable));
        achievementsButton.setStyle(Utils.getDefaultImageButtonStyle(achievementDrawable));
        youtubeButton.setStyle(Utils.getDefaultImageButtonStyle(youtubeDrawable));
        instagramButton.setStyle(Utils.getDefaultImageButtonStyle(instagramDrawable));
        twitterButton.setStyle(Utils.getDefaultImageButtonStyle(twitterDrawable));
        facebookButton.setStyle(Utils.getDefaultImageButtonStyle(facebookDrawable));
        emailButton.setStyle(Utils.getDefaultImageButtonStyle(emailDrawable));
        exitButton.setStyle(Utils.getDefaultImageButtonStyle(exitDrawable));
        credits.setStyle(Utils.getDefaultTextButtonStyle(myGame.smallFont));
        moreGames.setStyle(Utils.getDefaultTextButtonStyle(myGame.smallFont));
        theLabel.setStyle(Utils.getDefaultLabelStyle(theLabel.getStyle().font));
        chronosLabel.setStyle(Utils.getDefaultLabelStyle(chronosLabel.getStyle().font));
        principleLabel.setStyle(Utils.getDefaultLabelStyle(principleLabel.getStyle().font));
        designedBy.setStyle(Utils.getDefaultLabelStyle(designedBy.getStyle().font));
        designerName.setStyle(Utils.getDefaultLabelStyle(designerName.getStyle().font));
        soundtrack.setStyle(Utils.getDefaultLabelStyle(soundtrack.getStyle().font));
        soundtrackName.setStyle(Utils.getDefaultLabelStyle(soundtrackName.getStyle().font));
        soundtrackAuthor.setStyle(Utils.getDefaultLabelStyle(soundtrackAuthor.getStyle().font));

    }

    /**
     * Builds a fresh style from the current theme each time it is called. Down and hover states
     * use the same entities with the theme's opacity effects, and each tint produces its own
     * background drawable.
     */
    private TextButton.TextButtonStyle getLightThemeTextButtonStyle() {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = myGame.smallFont;
        style.fontColor = Utils.getTheme().getColor(Theme.Entity.LIGHT_THEME_BUTTON_LABEL);
        style.downFontColor = Utils.getTheme().getColorWithEffect(Theme.Entity.LIGHT_THEME_BUTTON_LABEL, Theme.OPACITY_DOWN);
        style.overFontColor = Utils.getTheme().getColorWithEffect(Theme.Entity.LIGHT_THEME_BUTTON_LABEL, Theme.OPACITY_HOVER);
        style.up = unitPixel.tint(Utils.getTheme().getColor(Theme.Entity.LIGHT_THEME_BUTTON_BG));
        style.down = unitPixel.tint(Utils.getTheme().getColorWithEffect(Theme.Entity.LIGHT_THEME_BUTTON_BG, Theme.OPACITY_DOWN));
        style.over = unitPixel.tint(Utils.getTheme().getColorWithEffect(Theme.Entity.LIGHT_THEME_BUTTON_BG, Theme.OPACITY_HOVER));
        return style;
    }

    /**
     * Same construction as the light style, using the dark button's label and background entities.
     */
    private TextButton.TextButtonStyle getDarkThemeTextButtonStyle() {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = myGame.smallFont;
        style.fontColor = Utils.getTheme().getColor(Theme.Entity.DARK_THEME_BUTTON_LABEL);
        style.downFontColor = Utils.getTheme().getColorWithEffect(Theme.Entity.DARK_THEME_BUTTON_LABEL, Theme.OPACITY_DOWN);
        style.overFontColor = Utils.getTheme().getColorWithEffect(Theme.Entity.DARK_THEME_BUTTON_LABEL, Theme.OPACITY_HOVER);
        style.up = unitPixel.tint(Utils.getTheme().getColor(Theme.Entity.DARK_THEME_BUTTON_BG));
        style.down = unitPixel.tint(Utils.getTheme().getColorWithEffect(Theme.Entity.DARK_THEME_BUTTON_BG, Theme.OPACITY_DOWN));
        style.over = unitPixel.tint(Utils.getTheme().getColorWithEffect(Theme.Entity.DARK_THEME_BUTTON_BG, Theme.OPACITY_HOVER));
        return style;
    }

    /**
     * Resets to the settings page first, so reopening after viewing the credits always starts on
     * settings.
     */
    @Override
    public void display() {
        transitionToSettings();
        super.display();
    }
}
