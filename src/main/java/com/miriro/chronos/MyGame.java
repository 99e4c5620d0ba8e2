/*
 * Sets up and runs the whole game: it sizes the world to the screen, loads assets, music, locale
 * text and fonts, and starts on the animated splash screen. It also relays login events and
 * decides when ads may load or show. The constructor copies launch settings into static fields and
 * registers this object as the listener for the platform and Firebase services. create() then
 * builds everything in a fixed order, because later steps read what earlier ones loaded. render()
 * forwards each frame to the current screen and ticks the ad and cloud-save timers. It also fires
 * a periodic platform callback that runs even while paused.
 */
package com.miriro.chronos;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.models.Background;
import com.miriro.chronos.screens.AnimatedSplashScreen;
import com.miriro.chronos.screens.BaseScreen;
import com.miriro.chronos.screens.GameScreen;
import com.miriro.chronos.utils.AdTimer;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.GamePreferences;
import com.miriro.chronos.utils.IAPManager;
import com.miriro.chronos.utils.Shaker;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.listeners.ApplicationServices;
import com.miriro.chronos.utils.listeners.FirebaseEventsListener;
import com.miriro.chronos.utils.listeners.PlatformEventsListener;
import com.miriro.chronos.utils.services.FirebaseServices;
import com.miriro.chronos.utils.services.GoogleAdsServices;
import com.miriro.chronos.utils.services.PlatformServices;

import java.util.Locale;

import space.earlygrey.shapedrawer.ShapeDrawer;

public class MyGame extends Game implements PlatformEventsListener, FirebaseEventsListener {
	
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Back-buffer height divided by width, set in create(); compared with WORLD_HEIGHT/WORLD_WIDTH
	 * to pick the scaling axis.
	 */
	public static float DEVICE_RATIO;
	public static float WORLD_WIDTH, WORLD_HEIGHT;
	
	public static int TOTAL_NUMBER_OF_LEVELS = 77;
	public static int NUMBER_OF_LEVELS_PER_PACK = 77;
	public static int NUMBER_OF_LEVEL_PACKS = 1;
	public static int NUMBER_OF_TRIAL_LEVELS = 15;
	
	public static int LEVEL_WHERE_TIME_TRAVEL_IS_INTRODUCED = 6;

	public static int NUMBER_OF_UNDOS_DEFAULT = 5;

	/**
	 * Screen pixels per world unit, chosen so the whole world fits on the device.
	 */
	public static float SCALE;
	/**
	 * World units of spare width on each side when the screen is wider than the world's aspect
	 * ratio; zero on taller screens.
	 */
	public static float X_EXTRA_WIDTH;
	
	/**
	 * Upper bound for music volume; create() and the fade methods multiply it by the music on/off
	 * preference.
	 */
	public static float MUSIC_VOLUME;
	public static float SOUND_VOLUME;

	public boolean rateMeShownOnceDuringSession = false;
	public boolean atLeastOneLevelCompletedDuringSession = false;
	public boolean didCheckAchievementDuringSession = false;
	
	public static float MAX_WAIT_TIME_CLOUD_SAVE_LOAD_IN_SECONDS;
	
	public GoogleAdsServices googleAdsServices;
	public PlatformServices platformServices;
	public FirebaseServices firebaseServices;
	public ApplicationServices applicationServices;
	
	private String languageLocale;
	
	/**
	 * Static, so it is shared by every instance; isTrial() ORs it with the platform's instant-app
	 * check.
	 */
	private static boolean IS_TRIAL_EXPLICITLY;
	
	public static I18NBundle myBundle;
	
	public Assets assets;
	public SpriteBatch spriteBatch;
	public GamePreferences preferences;
	public Music music;
	/**
	 * Shared by fadeInMusic and fadeOutMusic; each clears it first, so a new fade cancels any fade
	 * still running.
	 */
	public Timer musicVolumeTimer;

	public Shaker shaker;
	public OrthographicCamera camera;
	public Viewport viewport;
	private FreeTypeFontGenerator generator, quoteGenerator;
	public BitmapFont quotesFont;
	public BitmapFont smallFont;
	public BitmapFont smallFontBoldGdpr;
	public BitmapFont mediumFont;
	public BitmapFont largeFont;
	public FPSLogger fpsLogger;

	public ShapeRenderer shapeRenderer;
	public ShapeDrawer shapeDrawer;

	public IAPManager iapManager;

	public Background background;

	public AdTimer adTimer;

	/**
	 * Set only by pauseGame/resumeGame, which act on iOS alone; while true, render() skips the
	 * screen and timer updates.
	 */
	private boolean paused = false;
	
	/**
	 * Launch values that the constructor copies into static fields. The defaults give a 1080×1620
	 * world, full music and sound volume, no locale override, not trial, and no purchase manager.
	 */
	public static class GameSettings {
		private float worldWidth = 1080f;
		private float worldHeight = 1620f;
		private float musicVolume = 1f;
		private float soundVolume = 1f;
		private String languageLocale = null;
		private boolean isTrial = false;
		private PurchaseManager purchaseManager = null;
		
		public PurchaseManager getPurchaseManager() {
			return purchaseManager;
		}
		
		public float getWorldWidth() {
			return worldWidth;
		}
		
		public float getWorldHeight() {
			return worldHeight;
		}
		
		public float getMusicVolume() {
			return musicVolume;
		}
		
		public float getSoundVolume() {
			return soundVolume;
		}
		
		public String getLanguageLocale() {
			return languageLocale;
		}
		
		public boolean isTrial() {
			return isTrial;
		}
	}
	
	/**
	 * The values are written to static fields, so the last constructed instance decides them for
	 * all. With null settings the statics keep their prior values and no IAPManager is created,
	 * yet create() calls it.
	 */
	public MyGame(GoogleAdsServices googleAdsServices,
				  PlatformServices platformServices,
				  FirebaseServices firebaseServices,
				  ApplicationServices applicationServices,
				  GameSettings settings) {

		this.googleAdsServices = googleAdsServices;
		this.platformServices = platformServices;
		this.firebaseServices = firebaseServices;
		this.applicationServices = applicationServices;

		// Registers this object before any settings are read, so login and remote-config events
		// reach the callbacks below.
		firebaseServices.setFirebaseEventsListener(this);
		platformServices.setPlatformEventsListener(this);
		
		if (settings != null) {
			WORLD_WIDTH = settings.getWorldWidth();
			WORLD_HEIGHT = settings.getWorldHeight();
			
			MUSIC_VOLUME = settings.getMusicVolume();
			SOUND_VOLUME = settings.getSoundVolume();
			languageLocale = settings.getLanguageLocale();

			IS_TRIAL_EXPLICITLY = settings.isTrial();

			iapManager = new IAPManager(this, settings.getPurchaseManager());
		}
		
	}
	
	public MyGame(GoogleAdsServices googleAdsServices,
				  PlatformServices platformServices,
				  FirebaseServices firebaseServices,
				  ApplicationServices applicationServices) {
		// Passes a fresh GameSettings, so this constructor always uses the default 1080×1620 world
		// and full volumes.
		this(googleAdsServices, platformServices, firebaseServices, applicationServices, new GameSettings());
	}

	@Override
	public void create () {
		spriteBatch = new SpriteBatch();
		// Created first because the music volume, theme, paid-app flag and silent-login check
		// below all read it.
		preferences = new GamePreferences(platformServices);
		
		fpsLogger = new FPSLogger();
		shapeRenderer = new ShapeRenderer();

		// set cursor if it's a desktop type platform
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			Pixmap cursor = new Pixmap(Gdx.files.internal("cursors/cursor.png"));

			Gdx.graphics.setCursor(Gdx.graphics.newCursor(cursor, 0, 0));

			cursor.dispose();
		}

		// calculate SCALE and X_EXTRA_WIDTH variables
		DEVICE_RATIO = (float)Gdx.graphics.getBackBufferHeight() / (float)Gdx.graphics.getBackBufferWidth();
		// Scales by width when the device is taller than the world (ratio above 1620/1080 = 1.5),
		// otherwise by height. For example, 1080×2400 gives ratio 2.22, so SCALE = 1080/1080 = 1.
		// A 1536×2048 screen gives ratio 1.33, so SCALE = 2048/1620 ≈ 1.264.
		SCALE = DEVICE_RATIO > WORLD_HEIGHT/WORLD_WIDTH ? (float)Gdx.graphics.getBackBufferWidth() / WORLD_WIDTH : (float)Gdx.graphics.getBackBufferHeight() / WORLD_HEIGHT;

		// On the 1536×2048 example: (1536 − 1.264·1080) / (2·1.264) ≈ 170.7 / 2.528 ≈ 67.5 world
		// units spare on each side.
		X_EXTRA_WIDTH = DEVICE_RATIO > WORLD_HEIGHT/WORLD_WIDTH ? 0 : ((float)Gdx.graphics.getBackBufferWidth() - SCALE*WORLD_WIDTH)/(2f*SCALE);

		assets = new Assets(this);
		assets.load();
		// Blocks until every queued asset is loaded. The shape drawer, music, default bundle and
		// background atlas below are all fetched from the manager and need it.
		assets.manager.finishLoading();

		// Uses a 1×1 region of the white pixel texture, so the drawer can fill shapes through the
		// shared sprite batch.
		shapeDrawer = new ShapeDrawer(spriteBatch, new TextureRegion(assets.unitPixelTextureWhite, 0, 0, 1, 1));

		camera = new OrthographicCamera();
		// ExtendViewport keeps at least WORLD_WIDTH × WORLD_HEIGHT visible and extends the other
		// axis, matching the X_EXTRA_WIDTH calculation.
		viewport = new ExtendViewport(WORLD_WIDTH, WORLD_HEIGHT, camera);

		iapManager.tryToInstallPurchaseManager();

		// setting up shake
		shaker = new Shaker(camera);

		music = assets.manager.get(Assets.MUSIC);
		music.setLooping(true);
		// getMusicOn() is multiplied by the maximum volume, so the music-off setting starts the
		// track silent.
		music.setVolume(preferences.getMusicOn() * MUSIC_VOLUME);
		musicVolumeTimer = new Timer();

		Utils.setTheme(preferences.getTheme());

		preferences.setAcquiredPaidApp(true);
		
		// setting up language locale
		if (languageLocale != null) {
			// A non-null locale from the settings overrides the bundle the asset manager loaded
			// for the device locale.
			myBundle = I18NBundle.createBundle(Gdx.files.internal("i18n/MyBundle"), new Locale(languageLocale));
		} else {
			myBundle = assets.manager.get(Assets.i18nBundle);
		}

		// creating fonts
		FreeTypeFontGenerator.FreeTypeFontParameter largeFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		largeFontParameter.size = 150;
		largeFontParameter.color = Color.WHITE;
		largeFontParameter.minFilter = Texture.TextureFilter.Linear;
		largeFontParameter.magFilter = Texture.TextureFilter.Linear;
		largeFontParameter.incremental = true;

		FreeTypeFontGenerator.FreeTypeFontParameter mediumFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		mediumFontParameter.size = 90;
		mediumFontParameter.color = Color.WHITE;
		mediumFontParameter.minFilter = Texture.TextureFilter.Linear;
		mediumFontParameter.magFilter = Texture.TextureFilter.Linear;
		mediumFontParameter.incremental = true;

		FreeTypeFontGenerator.FreeTypeFontParameter smallFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		smallFontParameter.size = 42;
		smallFontParameter.borderWidth = 0.5f;
		smallFontParameter.color = Color.WHITE;
		smallFontParameter.borderColor = Color.WHITE;
		smallFontParameter.minFilter = Texture.TextureFilter.Linear;
		smallFontParameter.magFilter = Texture.TextureFilter.Linear;
		smallFontParameter.incremental = true;

		FreeTypeFontGenerator.FreeTypeFontParameter smallFontParameterBoldGdpr = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// Same size as the small font but with a thicker border, giving a bolder face from the
		// same generator.
		smallFontParameterBoldGdpr.size = smallFontParameter.size;
		smallFontParameterBoldGdpr.borderWidth = 1.5f;
		smallFontParameterBoldGdpr.color = Color.WHITE;
		smallFontParameterBoldGdpr.borderColor = Color.WHITE;
		smallFontParameterBoldGdpr.minFilter = Texture.TextureFilter.Linear;
		smallFontParameterBoldGdpr.magFilter = Texture.TextureFilter.Linear;
		smallFontParameterBoldGdpr.incremental = true;


		FreeTypeFontGenerator.FreeTypeFontParameter quoteFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		quoteFontParameter.size = 52;
		quoteFontParameter.borderWidth = 0.5f;
		quoteFontParameter.color = Color.WHITE;
		quoteFontParameter.borderColor = Color.WHITE;
		quoteFontParameter.minFilter = Texture.TextureFilter.Linear;
		quoteFontParameter.magFilter = Texture.TextureFilter.Linear;
		quoteFontParameter.incremental = true;

		// The font file name comes from the bundle, so myBundle must be set before this point;
		// each locale can name its own font files.
		String quoteFont = "fonts/" + myBundle.get(MyBundle.FONT_ITALIC.value);

		quoteGenerator = new FreeTypeFontGenerator(Gdx.files.internal(quoteFont));
		quotesFont = quoteGenerator.generateFont(quoteFontParameter);

		String font = "fonts/" + myBundle.get(MyBundle.FONT.value);

		generator = new FreeTypeFontGenerator(Gdx.files.internal(font));
		smallFont = generator.generateFont(smallFontParameter);
		smallFontBoldGdpr = generator.generateFont(smallFontParameterBoldGdpr);
		mediumFont = generator.generateFont(mediumFontParameter);
		largeFont = generator.generateFont(largeFontParameter);
		// Enables color markup tags in strings drawn with the small font only.
		smallFont.getData().markupEnabled = true;

		adTimer = new AdTimer(this);

		updateColors();

		background = new Background(assets.manager.get(Assets.DEFAULT_ATLAS));

		// The splash screen runs first. Silent login starts afterwards, unless an earlier login
		// failure or sign-out set the explicit sign-out flag.
		setScreen(new AnimatedSplashScreen(this, true));

		if (!preferences.isUserSignedOutExplicitly())
			platformServices.loginSilently();

	}

	public boolean isTrial() {
		// True for an instant-app build or when the settings asked for trial mode.
		return platformServices.isInstant() || IS_TRIAL_EXPLICITLY;
	}
	
	/**
	 * True only on iOS, Android and Desktop; any other application type reports no cloud saving.
	 */
	public static boolean isCloudSavingEnabled() {
		switch (Gdx.app.getType()) {
			case iOS:
			case Android:
			case Desktop:
				return true;
			default:
				return false;
		}
	}

	public void tryToLoadRewardedAds() {
		// Rewarded ads for both solution and undo load only if unlimited undos/solutions is not
		// active and no consent answer is pending.
		if (!preferences.isUnlimitedUndosAndSolutionsActivated() && !isConsentAnswerRequired()) {
			googleAdsServices.loadRewardedVideoAd(GoogleAdsServices.RewardType.SOLUTION);
			googleAdsServices.loadRewardedVideoAd(GoogleAdsServices.RewardType.UNDO);
		}
	}
	public void tryToLoadInterstitialAds() {
		if (isInterstitialEnabled() && !preferences.isNoAdsActivated() && !isConsentAnswerRequired()) {
			googleAdsServices.loadInterstitialAd();
		}
	}
	public void tryToLoadBannerAds() {
		if (isBannerAdsEnabled() && !preferences.isNoAdsActivated() && !isConsentAnswerRequired()) {
			googleAdsServices.loadBannerAds();
		}
	}

	public void tryToShowBannerAds() {
		// Casts the current screen to BaseScreen, so every screen shown while this runs must
		// extend it. The ad timer must also allow a banner.
		if (isBannerAdsEnabled() && getScreen() != null && ((BaseScreen)getScreen()).isScreenAllowsBannerAds() && !preferences.isNoAdsActivated() && adTimer.canShowBannerAds()) {
			googleAdsServices.showBannerAds();
		}
	}

	public void tryToHideBannerAds() {
		if (isBannerAdsEnabled()) {
			googleAdsServices.hideBannerAds();
		}
	}

	public void fadeOutMusic(final float duration) {
		final int FRAMES_PER_SECOND = 10;
		// Ten volume steps per second. For a 2-second fade, counts = 20, each step lowers the
		// volume by a twentieth of its current level, and steps fire every 0.1 s.
		final int counts = (int)(FRAMES_PER_SECOND * duration);
		final float delta = music.getVolume() / counts;

		musicVolumeTimer.clear();
		musicVolumeTimer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				// Clamping at zero keeps repeated steps from setting a negative volume.
				music.setVolume(Utils.max(0f, music.getVolume() - delta));
			}
		}, 0, duration/counts, counts);
	}

	public void fadeInMusic(final float duration) {
		final int FRAMES_PER_SECOND = 10;
		final int counts = (int)(FRAMES_PER_SECOND * duration);
		// The step size is worked out from the target volume, not the current one. At MUSIC_VOLUME
		// 1 with music on and a 2-second fade, each 0.1 s step adds 0.05.
		final float delta = preferences.getMusicOn() * MUSIC_VOLUME / counts;

		musicVolumeTimer.clear();
		musicVolumeTimer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				// Caps the volume at the preference-scaled maximum, so a fade started from a
				// non-zero volume stops at the target.
				music.setVolume(Utils.min(preferences.getMusicOn() * MUSIC_VOLUME, music.getVolume() + delta));
			}
		}, 0, duration/counts, counts);
	}

	public void pauseGame() {
		// Acts only on iOS; on other platforms this call does nothing.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			System.out.println("Game paused.");
			paused = true;
			music.pause();
		}
	}
	
	public void resumeGame() {
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			System.out.println("Game resumed.");
			paused = false;
			music.play();
		}
	}
	
	@Override
	public void render () {
		if (!paused) {
			super.render();
			// The ad timer is null-checked because it is only created near the end of create().
			if (adTimer != null) adTimer.updateTimer(Gdx.graphics.getDeltaTime());
			preferences.updateCloudSaveTimer(Gdx.graphics.getDeltaTime());
		}

		// Counts down even while paused and calls the platform callback about every 1/30 s. Any
		// overshoot is dropped, because the counter is reset to the full interval.
		gameLoopCallback -= Gdx.graphics.getDeltaTime();
		if (gameLoopCallback <= 0f) {
			gameLoopCallback = GAME_LOOP_CALLBACK_RESET_VALUE;
			platformServices.gameLoopCallback();
		}
	}

	@Override
	public void resize(int width, int height) {
		System.out.println("RESIZE " + width + ", " + height + " Density: " + Gdx.graphics.getDensity());
		// Passing true re-centers the camera on the world, so the extra width on wide screens
		// splits evenly between both sides.
		viewport.update(width, height, true);
		viewport.apply(true);
	}

	@Override
	public void dispose () {
		// Lets Game hide the current screen before the shared resources it draws with are
		// released.
		super.dispose();
		iapManager.dispose();
		spriteBatch.dispose();
		smallFont.dispose();
		smallFontBoldGdpr.dispose();
		mediumFont.dispose();
		largeFont.dispose();
		quotesFont.dispose();
		shapeRenderer.dispose();
		// The generators are released after the fonts they produced.
		quoteGenerator.dispose();
		generator.dispose();
		assets.dispose();
		platformServices.dispose();
	}

	private final float GAME_LOOP_CALLBACK_RESET_VALUE = 1/30f;
	/**
	 * Declared here but initialized with the instance, so render() sees 1/30 s on the first frame.
	 */
	private float gameLoopCallback = GAME_LOOP_CALLBACK_RESET_VALUE;

	private void updateColors() {
	}

	@Override
	public void onDataLoaded(byte[] data) {
	}

	@Override
	public void onFailedToLogIn(int errorCode, String errorMessage) {
		// Forwards to the current screen only when it is a GameScreen; other screens are not
		// notified.
		if (getScreen() instanceof GameScreen) ((GameScreen)getScreen()).onFailedToLogIn(errorCode, errorMessage);

		// On Android, failure code 12501 records an explicit sign-out, so create() skips silent
		// login on later launches.
		if (errorCode == 12501 && Gdx.app.getType().equals(Application.ApplicationType.Android)) {
			if (this.preferences != null) this.preferences.setIsUserSignedOutExplicitly(true);
		}
	}

	@Override
	public void onSucceededToLogIn() {
		if (getScreen() instanceof GameScreen) ((GameScreen)getScreen()).onSucceededToLogIn();

		// Clears the explicit sign-out flag, so the next launch tries silent login again.
		if (this.preferences != null) this.preferences.setIsUserSignedOutExplicitly(false);
	}

	@Override
	public void onLoggedOut() {
		if (getScreen() instanceof GameScreen) ((GameScreen)getScreen()).onLoggedOut();
	}

	@Override
	public void onRemoteConfigFetchedAndActivated() {

	}

	private boolean isBannerAdsEnabled() {
		// Returns false, so the banner load, show and hide methods never call the ads service.
		return false;
	}

	public boolean isConsentAnswerRequired() {
		return false;
	}

	public boolean isGDPRDialogEnabled() {
		return false;
	}

	public boolean isInterstitialEnabled() {
		return false;
	}

}
