/*
 * Base for the game's screens. It builds a Stage holding three stacked groups (bottom, center,
 * top), whose heights come from ScreenProperties ratios plus extra notch space minus a banner-ad
 * offset. Input reaches the stage through a multiplexer, and enableInputs only installs it while a
 * permission flag, cleared by disableInputsFor until its timer fires, is set. show() turns input
 * on, places the shared background behind everything and shows or hides banners. refreshLayout
 * recomputes group bounds when the banner state changes and then calls onRefreshLayout. Subclasses
 * implement backAction, which runs on the Android back key or on desktop Escape.
 */
package com.miriro.chronos.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.library.GDPRConsentWindow;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.DisableMultiTouchProcessor;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.listeners.BannerAdEventListener;
import com.miriro.chronos.utils.services.PlatformServices;
import com.miriro.chronos.utils.themes.Theme;

public abstract class BaseScreen extends ScreenAdapter {

	/**
	 * Simple name of the concrete subclass, used as the log tag.
	 */
	private final String TAG = getClass().getSimpleName();

	public final MyGame MY_GAME;

	public Stage stage;
	public InputMultiplexer multiplexer;

	// Groups
	public float TOP_GROUP_WORLD_HEIGHT = 0;
	public float CENTER_GROUP_WORLD_HEIGHT = 0;
	public float BOTTOM_GROUP_WORLD_HEIGHT = 0;
	/**
	 * Includes the extra horizontal margin on both sides of the world.
	 */
	public float GROUPS_WORLD_WIDTH = MyGame.WORLD_WIDTH + MyGame.X_EXTRA_WIDTH * 2;
	public ScreenProperties sp;
	/**
	 * While false, enableInputs refuses to install the multiplexer; only the disableInputsFor
	 * timer sets it back to true.
	 */
	private boolean inputEnablePermitted = true;
	/**
	 * Records whether the current group heights subtract a nonzero banner offset; refreshLayout
	 * compares against it to skip needless relayouts.
	 */
	private boolean layoutIncludesBannerAdOffset = false;

	public Group topMenuGroup;
	public Group centerGroup;
	public Group bottomMenuGroup;
	public Group listenerGroup;

	public GDPRConsentWindow gdprConsentWindow;

	public final TextureAtlas DEFAULT_ATLAS;

	private BannerAdEventListener bannerAdEventListener;

	public BaseScreen(MyGame myGame, ScreenProperties sp) {
		this.MY_GAME = myGame;
		this.sp = sp;

		// The atlas must already be loaded by the asset manager, or get throws.
		this.DEFAULT_ATLAS = myGame.assets.manager.get(Assets.DEFAULT_ATLAS);

		// Must run before the fade block, because it creates the groups and the multiplexer that
		// the block and the input calls use.
		initGroups(sp.SCREEN_ALLOWS_BANNER_ADS);

		if(sp.FADE_IN_TIME > 0) {
			// The input lock is a fixed 0.5 s, independent of FADE_IN_TIME.
			disableInputsFor(0.5f);
			topMenuGroup.setColor(1, 1, 1, 0);
			centerGroup.setColor(1, 1, 1, 0);
			bottomMenuGroup.setColor(1, 1, 1, 0);
			topMenuGroup.addAction(Actions.fadeIn(sp.FADE_IN_TIME));
			centerGroup.addAction(Actions.fadeIn(sp.FADE_IN_TIME));
			bottomMenuGroup.addAction(Actions.fadeIn(sp.FADE_IN_TIME));
		}

		// Skipped on desktop and when no IAP manager exists.
		if(myGame.iapManager != null && Gdx.app.getType() != Application.ApplicationType.Desktop) {
			myGame.iapManager.tryToInstallPurchaseManager(); // Install IAP manager
		}

		// Platform dependent ad listeners
		bannerAdEventListener = new BannerAdEventListener() {};
		myGame.googleAdsServices.setBannerAdEventListener(bannerAdEventListener);
	}

	public BaseScreen(MyGame myGame) {
		this(myGame, new ScreenProperties.Builder().build());
	}

	private void initGroups(boolean screenAllowsBannerAds) {
		// Stage
		stage = new Stage(MY_GAME.viewport, MY_GAME.spriteBatch) {
			@Override
			public boolean keyDown(int keyCode) {
				if (keyCode == Input.Keys.BACK) {
					backAction();
				}
				return super.keyDown(keyCode);
			}
		};

		// Account for notches
		float worldPixelScreenExtraHeight = Gdx.graphics.getBackBufferHeight() - Gdx.graphics.getSafeInsetTop() - MyGame.WORLD_HEIGHT * MyGame.SCALE;
		float extraSpaceToCoverNotches = MathUtils.round(worldPixelScreenExtraHeight / MyGame.SCALE);
		if (extraSpaceToCoverNotches < 0) {
			extraSpaceToCoverNotches = 0;
		}

		// Check for banner offset
		float bannerAdOffset = getBannerAdOffset();
		// The offset counts only when banners have a real height and this screen allows them.
		boolean newLayoutWillIncludesBannerAdOffset = bannerAdOffset != 0 && screenAllowsBannerAds;
		layoutIncludesBannerAdOffset = newLayoutWillIncludesBannerAdOffset;

		// Init groups with banner offset if needed
		float topWorldHeightExtra = sp.TOP_GROUP_EXTRA_HEIGHT_RATIO * extraSpaceToCoverNotches - sp.TOP_GROUP_BANNER_AD_OFFSET_RATIO * (screenAllowsBannerAds ? bannerAdOffset : 0);
		float centerWorldHeightExtra = sp.CENTER_GROUP_EXTRA_HEIGHT_RATIO * extraSpaceToCoverNotches - sp.CENTER_GROUP_BANNER_AD_OFFSET_RATIO * (screenAllowsBannerAds ? bannerAdOffset : 0);
		float bottomGroupHeightExtra = sp.BOTTOM_GROUP_EXTRA_HEIGHT_RATIO * extraSpaceToCoverNotches - sp.BOTTOM_GROUP_BANNER_AD_OFFSET_RATIO * (screenAllowsBannerAds ? bannerAdOffset : 0);
		TOP_GROUP_WORLD_HEIGHT = sp.TOP_GROUP_RATIO * MyGame.WORLD_HEIGHT + topWorldHeightExtra;
		CENTER_GROUP_WORLD_HEIGHT = sp.CENTER_GROUP_RATIO * MyGame.WORLD_HEIGHT + centerWorldHeightExtra;
		BOTTOM_GROUP_WORLD_HEIGHT = sp.BOTTOM_GROUP_RATIO * MyGame.WORLD_HEIGHT + bottomGroupHeightExtra;

		// Bottom menu group
		bottomMenuGroup = new Group();
		float bottomGroupHeight = BOTTOM_GROUP_WORLD_HEIGHT;
		// Groups stack upward: bottom at y 0, center at the bottom height, top above both.
		bottomMenuGroup.setBounds(0, 0, GROUPS_WORLD_WIDTH, bottomGroupHeight);

		// Center group
		centerGroup = new Group();
		centerGroup.setBounds(0, bottomGroupHeight, GROUPS_WORLD_WIDTH, CENTER_GROUP_WORLD_HEIGHT);

		// Top menu group
		topMenuGroup = new Group();
		topMenuGroup.setBounds(0, CENTER_GROUP_WORLD_HEIGHT + bottomGroupHeight, GROUPS_WORLD_WIDTH, TOP_GROUP_WORLD_HEIGHT);

		// All groups
		listenerGroup = new Group();
		listenerGroup.addActor(bottomMenuGroup);
		listenerGroup.addActor(centerGroup);
		listenerGroup.addActor(topMenuGroup);
		listenerGroup.setPosition(0, 0);

		// Multiplexer
		multiplexer = new InputMultiplexer();
		// Added first, so it sees each event before the stage does.
		multiplexer.addProcessor(new DisableMultiTouchProcessor());
		multiplexer.addProcessor(stage);

		// Done
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		stage.addActor(listenerGroup);

		// Listener for keyboard back press
		if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
			initKeyboardListener();
		}
	}

	private void initKeyboardListener() {
		InputListener keyboardListener = new InputListener() {
			@Override
			public boolean keyUp(InputEvent event, int keycode) {
				if(keycode == Input.Keys.ESCAPE) {
					backAction();
					return true;
				}
				return false;
			}
		};

		stage.addListener(keyboardListener);
	}

	public void disableInputs() {
		System.out.println(this.getClass().getSimpleName() + " Disabling input.");
		// A null processor drops all input until enableInputs installs the multiplexer again.
		Gdx.input.setInputProcessor(null);
	}

	/**
	 * Disable and enables inputs only after a specified number of seconds
	 * @param seconds
	 */
	public void disableInputsFor(float seconds) {
		System.out.println(this.getClass().getSimpleName() + " Disabling inputs for : " + seconds + " seconds.");
		inputEnablePermitted = false;
		disableInputs();
		// Each call schedules its own task, so when calls overlap, the first task to fire restores
		// permission and input.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				inputEnablePermitted = true;
				// Permission is restored even when no multiplexer exists, but input is only
				// enabled when one does.
				if(multiplexer == null) return;
				System.out.println(this.getClass().getSimpleName() + " Input disable time is over, enabling input.");
				enableInputs();
			}
		}, seconds);
	}

	public void enableInputs() {
		if(inputEnablePermitted) {
			System.out.println(this.getClass().getSimpleName() + " Enabling inputs.");
			Gdx.input.setInputProcessor(multiplexer);
		}
		else {
			System.out.println(this.getClass().getSimpleName() + " Cannot enable inputs, no permission.");
		}
	}

	public void showGDPRConsentDialog() {
		// Created once on first use, centred on the stage, then reused by later calls.
		if(gdprConsentWindow == null) {
			gdprConsentWindow = new GDPRConsentWindow(MY_GAME, stage);
			gdprConsentWindow.setPosition((stage.getWidth() - gdprConsentWindow.getWidth()) / 2, (stage.getHeight() - gdprConsentWindow.getHeight()) / 2);
			stage.addActor(gdprConsentWindow);
		}
		gdprConsentWindow.display();
	}

	public void updateSpikeKillAchievement() {
		int deathNumber = MY_GAME.preferences.getSpikeDeathCount();
		MY_GAME.platformServices.setStepsAchievement(PlatformServices.AchievementName.SACRIFICE, deathNumber);
	}

	public void updateTimeTravelAchievement() {
		int timeTravelCount = MY_GAME.preferences.getTimeTravelCount();
		MY_GAME.platformServices.setStepsAchievement(PlatformServices.AchievementName.TIME_IS_AN_ILLUSION, timeTravelCount);
		MY_GAME.platformServices.setStepsAchievement(PlatformServices.AchievementName.TIME_TRAVELER, timeTravelCount);
	}

	public void updateAllAchievements() {
		// Counts completed levels from the level-state string stored in preferences.
		int completedLevels = Utils.getTotalLevelCompleteCount(Utils.playerLevelStatesFromString(MY_GAME.preferences.getPlayerLevelStates()));
		boolean scenicRouteIsAchieved = MY_GAME.preferences.getScenicRouteAchieved();
		boolean wrongWayIsAchieved = MY_GAME.preferences.getWrongWayAchieved();
		boolean bruteForceIsAchieved = MY_GAME.preferences.getBruteForceAchieved();

		// Update achievements
		updateSpikeKillAchievement();
		updateTimeTravelAchievement();
		// Step achievements are pushed every time, while the flag-based ones below are unlocked
		// only if their stored flag is true.
		MY_GAME.platformServices.setStepsAchievement(PlatformServices.AchievementName.THE_END, completedLevels);
		if(scenicRouteIsAchieved)
			MY_GAME.platformServices.unlockAchievement(PlatformServices.AchievementName.SCENIC_ROUTE);
		if(wrongWayIsAchieved)
			MY_GAME.platformServices.unlockAchievement(PlatformServices.AchievementName.WRONG_WAY);
		if(bruteForceIsAchieved)
			MY_GAME.platformServices.unlockAchievement(PlatformServices.AchievementName.BRUTE_FORCE);
		MY_GAME.didCheckAchievementDuringSession = true;
	}

	/**
	 * Refresh the layout based on whether or not the screen shows banner ads
	 */
	public void refreshLayout(boolean screenAllowsBannerAds) {
		// Compares the stored flag with the requested one, not with the effective one. A screen
		// laid out without an offset that asks for false returns here; asking for true while the
		// banner height is 0 is caught by the second check.
		if(layoutIncludesBannerAdOffset == screenAllowsBannerAds) { // If current layout's banner offset is set to the same as requested, no need to refresh layout.
			return;
		}

		// Account for notches
		float diff = (Gdx.graphics.getBackBufferHeight() - Gdx.graphics.getSafeInsetTop() - MyGame.WORLD_HEIGHT * MyGame.SCALE) / MyGame.SCALE;
		float extraSpaceToCoverNotches = MathUtils.round(diff);
		if (extraSpaceToCoverNotches < 0) {
			extraSpaceToCoverNotches = 0;
		}

		// Check for banner offset
		float bannerAdOffset = getBannerAdOffset();
		boolean newLayoutWillIncludesBannerAdOffset = bannerAdOffset != 0 && screenAllowsBannerAds;
		if(layoutIncludesBannerAdOffset == newLayoutWillIncludesBannerAdOffset) { // If the current layout is the same including or excluding the banner offset, don't refresh the layout.
			return;
		}

		// Init groups with banner offset if needed
		Gdx.app.log(TAG, "Refreshing Layout.");
		layoutIncludesBannerAdOffset = newLayoutWillIncludesBannerAdOffset;

		float topWorldHeightExtra = sp.TOP_GROUP_EXTRA_HEIGHT_RATIO * extraSpaceToCoverNotches - sp.TOP_GROUP_BANNER_AD_OFFSET_RATIO * (screenAllowsBannerAds ? bannerAdOffset : 0);
		float centerWorldHeightExtra = sp.CENTER_GROUP_EXTRA_HEIGHT_RATIO * extraSpaceToCoverNotches - sp.CENTER_GROUP_BANNER_AD_OFFSET_RATIO * (screenAllowsBannerAds ? bannerAdOffset : 0);
		float bottomGroupHeightExtra = sp.BOTTOM_GROUP_EXTRA_HEIGHT_RATIO * extraSpaceToCoverNotches - sp.BOTTOM_GROUP_BANNER_AD_OFFSET_RATIO * (screenAllowsBannerAds ? bannerAdOffset : 0);
		TOP_GROUP_WORLD_HEIGHT = sp.TOP_GROUP_RATIO * MyGame.WORLD_HEIGHT + topWorldHeightExtra;
		CENTER_GROUP_WORLD_HEIGHT = sp.CENTER_GROUP_RATIO * MyGame.WORLD_HEIGHT + centerWorldHeightExtra;
		BOTTOM_GROUP_WORLD_HEIGHT = sp.BOTTOM_GROUP_RATIO * MyGame.WORLD_HEIGHT + bottomGroupHeightExtra;

		// Updates the existing groups in place, keeping the same bottom-to-top stacking.
		bottomMenuGroup.setBounds(0, 0, GROUPS_WORLD_WIDTH, BOTTOM_GROUP_WORLD_HEIGHT);
		centerGroup.setBounds(0, BOTTOM_GROUP_WORLD_HEIGHT, GROUPS_WORLD_WIDTH, CENTER_GROUP_WORLD_HEIGHT);
		topMenuGroup.setBounds(0, CENTER_GROUP_WORLD_HEIGHT + BOTTOM_GROUP_WORLD_HEIGHT, GROUPS_WORLD_WIDTH, TOP_GROUP_WORLD_HEIGHT);

		// Runs after the bounds change, so subclasses can reposition their children.
		onRefreshLayout();
	}

	/**
	 * Returns height in world units to push everything up by (positive number) or all downstairs vertically
	 */
	public float getBannerAdOffset() {
		if(MY_GAME.preferences.isNoAdsActivated()) { // If no ads activated, no ads.
			return 0;
		}

		if(MY_GAME.adTimer.canShowBannerAds()) {
			// Converts the banner's pixel height to world units.
			return MY_GAME.googleAdsServices.getBannerAdsHeightInPixels(false) / MyGame.SCALE;
		}

		return 0;
	}

	/**
	 * Whether this screen allows banner ads.
	 * @return
	 */
	public boolean isScreenAllowsBannerAds() {
		return sp.SCREEN_ALLOWS_BANNER_ADS;
	}

	@Override
	public void render(float delta) {
		// Clear the screen with the theme's background color.
		Gdx.gl.glClearColor(Utils.getTheme().getColor(Theme.Entity.GAME_BG).r,
				Utils.getTheme().getColor(Theme.Entity.GAME_BG).g,
				Utils.getTheme().getColor(Theme.Entity.GAME_BG).b,
				Utils.getTheme().getColor(Theme.Entity.GAME_BG).a);
		Gdx.gl.glClear(GL20. GL_COLOR_BUFFER_BIT | GL20. GL_DEPTH_BUFFER_BIT);

		// On iOS, stage time comes from Gdx's frame delta capped at 1/30 s; other platforms pass
		// the given delta uncapped.
		stage.act(Gdx.app.getType() == Application.ApplicationType.iOS ? Math.min(Gdx.graphics.getDeltaTime(), 1/30f) : delta);

		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		Gdx.app.log(TAG, "Resize");
	}

	@Override
	public void show() {
		Gdx.app.log(TAG, "Show");
		// Closes an open consent window once no-ads is active.
		if(gdprConsentWindow != null && gdprConsentWindow.isShown() && MY_GAME.preferences.isNoAdsActivated()) {
			gdprConsentWindow.hide();
		}
		// Refused while a disableInputsFor period, such as the fade-in lock, is still running;
		// that timer enables input later.
		enableInputs();

		// Background is sent to the back so it's drawn first and covers the whole screen
		stage.addActor(MY_GAME.background);
		MY_GAME.background.setSize(stage.getWidth(), stage.getHeight());
		MY_GAME.background.setPosition(0, 0);
		MY_GAME.background.toBack();

		// Screens without banners also call refreshLayout(false) so their groups drop any banner
		// offset.
		if (isScreenAllowsBannerAds()) {
			MY_GAME.tryToLoadBannerAds();
			MY_GAME.tryToShowBannerAds();
		} else {
			MY_GAME.tryToHideBannerAds();
			refreshLayout(false);
		}
	}

	@Override
	public void hide() {
		Gdx.app.log(TAG, "Hide");
	}

	@Override
	public void pause() {
		Gdx.app.log(TAG, "Pause");
		MY_GAME.pauseGame();
	}

	@Override
	public void resume() {
		Gdx.app.log(TAG, "Resume");
		MY_GAME.resumeGame();
	}

	@Override
	public void dispose() {
		Gdx.app.log(TAG, "Dispose");
		// Only the stage is disposed here.
		stage.dispose();
	}

	/**
	 * Called for the Android back key and for Escape on desktop.
	 */
	public abstract void backAction();

	/**
	 * Hook called at the end of refreshLayout after the group bounds change; empty by default.
	 */
	public void onRefreshLayout() {

	}
}
