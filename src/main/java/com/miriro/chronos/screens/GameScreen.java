/*
 * Builds and runs the in-game screen: a top bar with the level number, previous/next arrows and an
 * install button shown in trial builds; a center area holding the tutorial and the
 * GameLevelController that plays the level; and a bottom bar with a slide-up menu (lock, settings,
 * levels, restart) and the time travel button. Clicks, keys and flings are turned into controller
 * calls (startLevel, notifyDrag, executeTimeTravel, reloadLevel), and every level change is
 * followed by refreshTopMenu so the label and arrows match the new level id. A shared inactivity
 * countdown is reset by menu use and decremented in render; when it drops below zero and the menu
 * is not locked, bottomMenuCloseAction slides the menu away.
 */
package com.miriro.chronos.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.controllers.GameLevelController;
import com.miriro.chronos.customButtons.TimeTravelButton;
import com.miriro.chronos.customButtons.TimeTravelButton.TimeTravelButtonStyle;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.library.ExitWindow;
import com.miriro.chronos.library.LevelsWindow;
import com.miriro.chronos.library.RateMeWindow;
import com.miriro.chronos.library.SettingsWindow;
import com.miriro.chronos.library.Tutorial;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Assets.RegionName;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.listeners.ConsentEventListener;

import static com.miriro.chronos.utils.themes.Theme.CLEAR_EFFECT;
import static com.miriro.chronos.utils.themes.Theme.OPACITY_0;
import static com.miriro.chronos.utils.themes.Theme.OPACITY_60;
import static com.miriro.chronos.utils.themes.Theme.OPACITY_DOWN;
import static com.miriro.chronos.utils.themes.Theme.OPACITY_HOVER;
import static com.miriro.chronos.utils.themes.Theme.Entity.IMAGE_BUTTON;
import static com.miriro.chronos.utils.themes.Theme.Entity.TIME_TRAVEL_BUTTON_BG;
import static com.miriro.chronos.utils.themes.Theme.Entity.TIME_TRAVEL_BUTTON_FG;
import static com.miriro.chronos.utils.themes.Theme.Entity.TIME_TRAVEL_BUTTON_FG_TRANSITION;

public class GameScreen extends BaseScreen {
	/**
	 * Seconds the opened bottom menu stays up after the last menu interaction before render lets
	 * it close.
	 */
	private final int INACTIVITY_TIMER_RESET_VALUE = 4;
	/**
	 * One-element countdown shared by every listener and by render. Writing the reset value keeps
	 * the menu open for another 4 seconds, while writing 0 makes it close on the very next frame,
	 * because render subtracts delta and any value below zero triggers the close.
	 */
	private final float[] INACTIVITY_TIMER_CURRENT_VALUE = {INACTIVITY_TIMER_RESET_VALUE};
	
	//CUSTOM ACTORS
	private ExitWindow exitWindow;
	private SettingsWindow settingsWindow;
	private LevelsWindow levelsWindow;
	private RateMeWindow rateMeWindow;
	private GameLevelController gameLevelController;
	private ImageButton leftArrow, rightArrow, bottomMenuArrow, bottomMenuLockButton;
	private Image bottomMenuArrowHalo;
	private ImageButton settingsButton, menuButton, restartButton;
	private TimeTravelButton timeTravelButton;
	private TextButton installNowButton;
	private Label levelLabel;
	private Table menuButtonsTable;
	private Tutorial tutorial;
	
	/**
	 * The level file name is handed both to the controller and to initializeMiddleGroup. When
	 * animateIntro is true, the top and bottom bars slide in from off screen and the time travel
	 * button appears later.
	 */
	public GameScreen(MyGame game, String levelFileName, boolean animateIntro) {
		// Splits the screen height into 10% top bar, 70% play area and 20% bottom bar, and turns
		// banner ads off for this screen.
		super(game, new ScreenProperties.Builder().setTopGroupRatio(0.1f).setCenterGroupRatio(0.7f).setBottomGroupRatio(0.2f)
							.setTopGroupExtraHeightRatio(0.1f).setCenterGroupExtraHeightRatio(0.7f).setBottomGroupExtraHeightRatio(0.2f)
							.setScreenAllowsBannerAds(false).build());
		
		// Windows and the controller must exist before the groups are built, because
		// refreshTopMenu reads the controller's level id and the menu listeners open the windows.
		initWindows();
		gameLevelController = new GameLevelController(this, levelFileName);
		initializeTopGroup();
		initializeBottomGroup();
		initializeMiddleGroup(levelFileName);
		initializeGestureListener();
		
		// The intro timeline is: input blocked for 0.5 s, both bars wait 0.5 s and then slide back
		// over 0.5 s, and the time travel button is revealed at 1.25 s.
		if (animateIntro) {
			disableInputsFor(0.5f);
			
			// The final layout positions are captured before the bars are moved off screen, so the
			// slide-in has a target to return to.
			Vector2 finalTopGroupPosition = new Vector2(topMenuGroup.getX(), topMenuGroup.getY());
			Vector2 finalBottomGroupPosition = new Vector2(bottomMenuGroup.getX(), bottomMenuGroup.getY());
			
			// Puts the top bar just above the stage's top edge and drops the bottom bar by its own
			// height, so both start fully out of view.
			topMenuGroup.setPosition(topMenuGroup.getX(), stage.getHeight());
			bottomMenuGroup.setPosition(bottomMenuGroup.getX(), bottomMenuGroup.getY() - bottomMenuGroup.getHeight());
			
			topMenuGroup.addAction(Actions.sequence(Actions.delay(0.5f), Actions.moveTo(finalTopGroupPosition.x, finalTopGroupPosition.y, .5f, Interpolation.exp5Out)));
			bottomMenuGroup.addAction(Actions.sequence(Actions.delay(0.5f), Actions.moveTo(finalBottomGroupPosition.x, finalBottomGroupPosition.y, .5f, Interpolation.exp5Out)));
			
			// Hidden straight away so it cannot be seen or pressed during the intro.
			timeTravelButton.hide(false);
			// Levels before the one that introduces time travel never get the button back from the
			// intro.
			if (Utils.getLevelFromLevelFileName(levelFileName) >= MyGame.LEVEL_WHERE_TIME_TRAVEL_IS_INTRODUCED) {
				timeTravelButton.addAction(Actions.sequence(Actions.delay(1.25f), Actions.run(() -> {
					timeTravelButton.show(true);
				})));
			}
		}
	}
	
	/**
	 * Clears and rebuilds the top bar. It runs from the constructor and again on every layout
	 * refresh, so every actor and the arrow drawables are recreated each time. The drawables are
	 * kept in fields because onThemeChange restyles the arrows from them.
	 */
	public void initializeTopGroup() {
		topMenuGroup.clearActions();
		topMenuGroup.clearChildren();
		
		levelLabel = new Label("", Utils.getDefaultLabelStyle(MY_GAME.mediumFont));
		levelLabel.setFontScale(.65f);
		
		leftArrowDrawable = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.BUTTON_LEFT_ARROW_SMALL.value));
		leftArrow = new ImageButton(Utils.getDefaultImageButtonStyle(leftArrowDrawable));
		leftArrow.setSize(100, 100);
		// Making the inner image untouchable means hits land on the button actor itself.
		leftArrow.getImage().setTouchable(Touchable.disabled);
		leftArrow.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MY_GAME.assets.playSound(Assets.SOUND_CLICK);
				// Any navigation drops the attention highlight on the menu arrow before the level
				// changes.
				removeBottomMenuArrowHighlight();
				
				gameLevelController.previousLevel();
				// Called after the level changes so the label and the arrow enabled states reflect
				// the new level id.
				refreshTopMenu();
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				// Hover sound only on desktop, and only for pointer -1, which scene2d uses for
				// plain mouse movement rather than for a touch.
				if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
					if (pointer == -1) {
						MY_GAME.assets.playSound(Assets.SOUND_HOVER);
					}
				}
			}
		});
		
		rightArrowDrawable = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.BUTTON_RIGHT_ARROW_SMALL.value));
		rightArrow = new ImageButton(Utils.getDefaultImageButtonStyle(rightArrowDrawable));
		rightArrow.setSize(100, 100);
		rightArrow.getImage().setTouchable(Touchable.disabled);
		rightArrow.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MY_GAME.assets.playSound(Assets.SOUND_CLICK);
				removeBottomMenuArrowHighlight();
				
				gameLevelController.nextLevel(false);
				refreshTopMenu();
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
					if (pointer == -1) {
						MY_GAME.assets.playSound(Assets.SOUND_HOVER);
					}
				}
			}
		});
		
		// Filled-style button backed by a one-pixel white texture. It starts invisible and is only
		// added to the bar in trial mode.
		installNowButton = new TextButton(MyGame.myBundle.get(MyBundle.TRIAL_INSTALL_BUTTON.value),
				Utils.getDefaultTextButtonFilledStyle(MY_GAME.smallFont, new TextureRegionDrawable(new TextureRegion(MY_GAME.assets.unitPixelTextureWhite))));
		installNowButton.getLabel().setFontScale(.85f);
		installNowButton.getLabelCell().pad(25);
		installNowButton.pack();
		installNowButton.setVisible(false);
		
		installNowButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MY_GAME.platformServices.showInstallPrompt();
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
					if (pointer == -1) {
						MY_GAME.assets.playSound(Assets.SOUND_HOVER);
					}
				}
			}
		});
		
		//Shows the install button in case the game comes from trial
		if (MY_GAME.isTrial()) {
			topMenuGroup.addActor(installNowButton);
			installNowButton.setVisible(true);
		}
		
		topMenuGroup.addActor(levelLabel);
		topMenuGroup.addActor(leftArrow);
		topMenuGroup.addActor(rightArrow);
		// The actors must be added to the bar before this call, because the positions it sets
		// depend on the bar's size and on whether the install button is visible.
		refreshTopMenu();
	}
	
	private void initializeMiddleGroup(String levelFileName) {
		// The tutorial is added before the controller, so the controller's actor is drawn on top
		// of it.
		tutorial = new Tutorial(Utils.getDefaultLabelStyle(MY_GAME.smallFont));
		
		centerGroup.addActor(tutorial);
		centerGroup.addActor(gameLevelController);
		gameLevelController.loadLevel(levelFileName, true);
		
		//Look for touchDown events
		stage.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (menuButtonsTable != null) {
					if (y > menuButtonsTable.getPrefHeight()) {
						INACTIVITY_TIMER_CURRENT_VALUE[0] = 0;
						return true;
					}
				}
				return false;
			}
		});
	}
	
	@Override
	public void onRefreshLayout() {
		gameLevelController.updateScaleAndPosition();
		initializeBottomGroup();
		initializeTopGroup();
	}
	
	/**
	 * Asks the game to load and then show banner ads, then recomputes the layout using this
	 * screen's banner setting.
	 */
	public void refreshBannerAdDisplay() {
		MY_GAME.tryToLoadBannerAds();
		MY_GAME.tryToShowBannerAds();
		refreshLayout(isScreenAllowsBannerAds());
	}

	/**
	 * Drawables are kept as fields so onThemeChange can rebuild styles from them with the new
	 * theme colors.
	 */
	TextureRegionDrawable upArrowDrawable, settingsButtonDrawable, menuButtonDrawable, restartButtonDrawable, bottomMenuLockLockedDrawable,
			leftArrowDrawable, rightArrowDrawable, bottomMenuArrowHaloDrawable;
	TextureRegionDrawable timeTravelBg, timeTravelArrow, timeTravelArrowFlipped, timeTravelMinute, timeTravelHour, timeTravelSmallCircle, timeTravelHighlight;
	private Action highlightAction;
	/**
	 * Clears and rebuilds the bottom bar: the closed-state arrow, the hidden menu row, the halo
	 * and the time travel button. The time travel style is rebuilt on every call but is applied
	 * only when the button is first created. Later color changes go through onThemeChange, which
	 * repeats the same style recipe, so the two must be kept in step.
	 */
	public void initializeBottomGroup() {
		bottomMenuGroup.clearActions();
		bottomMenuGroup.clearChildren();
		
		upArrowDrawable = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.BUTTON_UP_ARROW.value));
		settingsButtonDrawable = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.SETTINGS_BUTTON.value));
		menuButtonDrawable = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.LEVELS_BUTTON.value));
		restartButtonDrawable = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.RESTART_BUTTON.value));
		bottomMenuLockLockedDrawable = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.BUTTON_LOCK_LOCKED.value));
		bottomMenuArrowHaloDrawable = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.SMALL_HALO.value));
		
		timeTravelBg = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.TIME_TRAVEL_BUTTON_BG.value));
		timeTravelArrow = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.SSTT_ARROW.value));
		timeTravelArrowFlipped = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.SSTT_ARROW_FLIPPED.value));
		timeTravelMinute = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.SSTT_MINUTE.value));
		timeTravelHour = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.SSTT_HOUR.value));
		timeTravelSmallCircle = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.SSTT_SMALL_CIRCLE.value));
		timeTravelHighlight = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(RegionName.TIME_TRAVEL_HIGHLIGHT.value));
		
		TimeTravelButtonStyle timeTravelButtonStyle = new TimeTravelButtonStyle();
		// Up, down and over states share one background texture; only the theme tint differs, with
		// the down and hover opacity effects applied.
		timeTravelButtonStyle.up = timeTravelBg.tint(Utils.getTheme().getColor(TIME_TRAVEL_BUTTON_BG));
		timeTravelButtonStyle.down = timeTravelBg.tint(Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_BG, OPACITY_DOWN));
		timeTravelButtonStyle.over = timeTravelBg.tint(Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_BG, OPACITY_HOVER));
		timeTravelButtonStyle.highLight = timeTravelHighlight.tint(Utils.getTheme().getColor(TIME_TRAVEL_BUTTON_BG));
		timeTravelButtonStyle.transitionFg = timeTravelBg;
		timeTravelButtonStyle.arrowImage = timeTravelArrow;
		timeTravelButtonStyle.arrowImageFlipped = timeTravelArrowFlipped;
		timeTravelButtonStyle.minuteImage = timeTravelMinute;
		timeTravelButtonStyle.hourImage = timeTravelHour;
		timeTravelButtonStyle.smallCircleImage = timeTravelSmallCircle;
		timeTravelButtonStyle.font = MY_GAME.mediumFont;
		timeTravelButtonStyle.fontColor = Utils.getTheme().getColor(TIME_TRAVEL_BUTTON_FG);
		timeTravelButtonStyle.overFontColor = Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_FG, OPACITY_HOVER);
		timeTravelButtonStyle.downFontColor = Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_FG, OPACITY_DOWN);
		timeTravelButtonStyle.arrowColor = Utils.getTheme().getColor(TIME_TRAVEL_BUTTON_FG);
		timeTravelButtonStyle.downArrowColor = Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_FG, OPACITY_DOWN);
		timeTravelButtonStyle.overArrowColor = Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_FG, OPACITY_HOVER);
		timeTravelButtonStyle.clockNeedleColor = Utils.getTheme().getColor(TIME_TRAVEL_BUTTON_BG);
		timeTravelButtonStyle.downClockNeedleColor = Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_BG, OPACITY_DOWN);
		timeTravelButtonStyle.overClockNeedleColor = Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_BG, OPACITY_HOVER);
		timeTravelButtonStyle.transitionFgColor = Utils.getTheme().getColor(TIME_TRAVEL_BUTTON_FG_TRANSITION);
		
		// Built once and kept on a layout refresh, so a hidden or disabled button stays so.
		boolean isTimeTravelButtonNew = timeTravelButton == null;
		if (isTimeTravelButtonNew) {
			timeTravelButton = new TimeTravelButton(timeTravelButtonStyle);
		}
		
		bottomMenuArrow = new ImageButton(Utils.getImageButtonStyle(upArrowDrawable, null, OPACITY_DOWN, OPACITY_HOVER));
		settingsButton = new ImageButton(Utils.getImageButtonStyle(settingsButtonDrawable, null, OPACITY_DOWN, OPACITY_HOVER));
		menuButton = new ImageButton(Utils.getImageButtonStyle(menuButtonDrawable, null, OPACITY_DOWN, OPACITY_HOVER));
		restartButton = new ImageButton(Utils.getImageButtonStyle(restartButtonDrawable, null, OPACITY_DOWN, OPACITY_HOVER));
		bottomMenuLockButton = new ImageButton(Utils.getToggleImageButtonStyle(bottomMenuLockLockedDrawable, null, OPACITY_DOWN, OPACITY_HOVER, null));
		// The toggle's checked state mirrors the saved lock preference, so checked means the menu
		// is pinned open.
		bottomMenuLockButton.setChecked(MY_GAME.preferences.isGameScreenBottomMenuLocked());
		
		bottomMenuArrow.getImage().setTouchable(Touchable.disabled);
		settingsButton.getImage().setTouchable(Touchable.disabled);
		menuButton.getImage().setTouchable(Touchable.disabled);
		restartButton.getImage().setTouchable(Touchable.disabled);
		
		// Halo is tinted with the image-button theme color at 60% opacity and stays hidden until a
		// highlight shows it.
		bottomMenuArrowHalo = new Image(bottomMenuArrowHaloDrawable.tint(Utils.getTheme().getColorWithEffect(IMAGE_BUTTON, OPACITY_60)), Scaling.none);
		bottomMenuArrowHalo.setTouchable(Touchable.disabled);
		bottomMenuArrowHalo.setVisible(false);
		bottomMenuArrowHalo.setOrigin(Align.center);
		bottomMenuGroup.addActor(bottomMenuArrowHalo);
		
		// Each menu cell is as tall as the restart image and 60 units wider. The bottom padding is
		// half a button height, unless the device reports a bottom safe inset; that inset is
		// converted with MyGame.SCALE and used instead.
		float buttonSizeWidth = restartButton.getWidth() + 60;
		float buttonSizeHeight = restartButton.getHeight();
		float buttonPaddingBottom = buttonSizeHeight / 2f;
		if (Gdx.graphics.getSafeInsetBottom() != 0) {
			buttonPaddingBottom = Gdx.graphics.getSafeInsetBottom() / MyGame.SCALE;
		}
		float offsetY = 0;
		// Only on devices with a ratio of 1.5 or more is the time travel button pushed down, by
		// 30% of the space the button and one menu row leave free. For example, a 400-high group,
		// a 160-high time travel button, 80-high menu buttons and 40 of bottom padding give
		// (400-160-(80+40+40))*0.3 = 24.
		if(MyGame.DEVICE_RATIO >= 1.50) {
			offsetY = (bottomMenuGroup.getHeight() -  timeTravelButton.getHeight() - (buttonSizeHeight + (buttonSizeHeight / 2f) + buttonPaddingBottom)) * 0.30f;
		}
		
		menuButtonsTable = new Table();
		// The lock button sits in an 85-unit cell at the top left, and the other three cells
		// follow it.
		menuButtonsTable.add(bottomMenuLockButton).size(85).align(Align.topLeft);
		menuButtonsTable.add(settingsButton).pad(buttonSizeHeight / 2f, 0, buttonPaddingBottom, 35).size(buttonSizeWidth, buttonSizeHeight);
		menuButtonsTable.add(menuButton).pad(buttonSizeHeight / 2f, 35, buttonPaddingBottom, 35).size(buttonSizeWidth, buttonSizeHeight);
		menuButtonsTable.add(restartButton).pad(buttonSizeHeight / 2f, 35, buttonPaddingBottom, 0).size(buttonSizeWidth, buttonSizeHeight);
		menuButtonsTable.setTouchable(Touchable.disabled);
		menuButtonsTable.pack();
		
		// paddingLeft is half the unused width. Widening the settings cell on the left by
		// paddingLeft-42.5 and the restart cell on the right by paddingLeft+42.5 makes the table
		// exactly as wide as the group. It also leaves paddingLeft+42.5 on each side of the three
		// main buttons, which centers them even though the 85-wide lock cell sits on the left.
		float paddingLeft = ((bottomMenuGroup.getWidth() - menuButtonsTable.getWidth()) / 2);
		menuButtonsTable.getCell(settingsButton).padLeft(-42.5f + paddingLeft);
		menuButtonsTable.getCell(restartButton).padRight(42.5f + paddingLeft);

		// The changed pads are only picked up by the second pack after the layout is invalidated.
		menuButtonsTable.invalidateHierarchy();
		menuButtonsTable.pack();
		menuButtonsTable.setHeight(menuButtonsTable.getPrefHeight());
		menuButtonsTable.setBackground(new TextureRegionDrawable(new TextureRegion(MY_GAME.assets.unitPixelTextureWhite)).tint(new Color(0, 0, 0, 0.25f)));
		// The closed position is one table height below the group, which is where the close action
		// also sends it.
		menuButtonsTable.setPosition(0, 0 - menuButtonsTable.getPrefHeight());
		
		timeTravelButton.setPosition(bottomMenuGroup.getX(Align.center), bottomMenuGroup.getY(Align.top) - offsetY, Align.top);
		timeTravelButton.updatePositions();
		
		// The arrow gets the same padding and size as a menu cell, so it occupies the same strip
		// the opened menu row covers.
		Table auxiliarTable = new Table();
		auxiliarTable.add(bottomMenuArrow).pad(buttonSizeHeight / 2f, 35, buttonPaddingBottom, 35).size(buttonSizeWidth, buttonSizeHeight);
		auxiliarTable.setWidth(bottomMenuGroup.getWidth());
		auxiliarTable.setHeight(auxiliarTable.getPrefHeight());
		auxiliarTable.setPosition(0, 0);
		
		bottomMenuGroup.addActor(menuButtonsTable);
		bottomMenuGroup.addActor(auxiliarTable);
		bottomMenuGroup.addActor(timeTravelButton);
		
		// The runnable is re-bound on every rebuild so it captures the current table and arrow. It
		// makes the table untouchable at once and slides it down in 0.2 s; after those 0.2 s the
		// arrow becomes touchable again and fades in over 0.4 s. RunnableAction runs its runnable
		// once until restart, which switchToMenu calls.
		bottomMenuCloseAction.setRunnable(() -> {
			menuButtonsTable.clearActions();
			bottomMenuArrow.clearActions();
			menuButtonsTable.addAction(Actions.sequence(Actions.touchable(Touchable.disabled), Actions.moveTo(0, 0 - menuButtonsTable.getPrefHeight(), .2f, Interpolation.exp10In)));
			bottomMenuArrow.addAction(Actions.sequence(Actions.delay(.2f), Actions.touchable(Touchable.enabled), Actions.fadeIn(.4f, Interpolation.exp10Out)));
		});
		
		// The listener is added only to a newly built button. A rebuild keeps the old button along
		// with its listener, so adding another would run executeTimeTravel twice per press.
		if (isTimeTravelButtonNew) timeTravelButton.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Pending bounce-back scale actions are dropped so they cannot override the
				// pressed 0.95 scale.
				for (Action a : timeTravelButton.getActions()) {
					if (a instanceof ScaleToAction) {
						timeTravelButton.removeAction(a);
					}
				}
				timeTravelButton.setOrigin(Align.center);
				timeTravelButton.setScale(0.95f);
				
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Releasing always bounces the scale back, but time travel runs only when the
				// release is still over the button. Dragging off the button cancels the press.
				timeTravelButton.addAction(Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut));
				if (isOver(event.getListenerActor(), x, y)) {
					gameLevelController.executeTimeTravel();
				}
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
					if (pointer == -1) {
						// A disabled or hidden button makes no hover sound.
						if (timeTravelButton.isTouchable()) {
							MY_GAME.assets.playSound(Assets.SOUND_HOVER);
						}
					}
				}
			}
		});
		
		//A null event opens the menu instantly, without sound
		ClickListener menuToggleListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Passing a null event opens the menu with no animation and no sound, which is how
				// a locked menu starts out open.
				if(event == null) {
					switchToMenu(0);
				} else {
					MY_GAME.assets.playSound(Assets.SOUND_CLICK);
					removeBottomMenuArrowHighlight();
					switchToMenu(0.40f);
				}
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
					if (pointer == -1) {
						MY_GAME.assets.playSound(Assets.SOUND_HOVER);
					}
				}
			}
			
			// Restarts the countdown and re-arms the close action so it can run again. It cancels
			// the running table and arrow animations so they cannot fight the new ones, and swaps
			// touchability so only the open menu takes input. A time of 0 jumps straight to the
			// open state; any other value slides and fades over that many seconds.
			void switchToMenu(float time) {
				INACTIVITY_TIMER_CURRENT_VALUE[0] = INACTIVITY_TIMER_RESET_VALUE;
				bottomMenuCloseAction.restart();
				menuButtonsTable.clearActions();
				bottomMenuArrow.clearActions();
				bottomMenuArrow.setTouchable(Touchable.disabled);
				menuButtonsTable.setTouchable(Touchable.enabled);
				
				if(time == 0) {
					menuButtonsTable.setPosition(0, 0);
					bottomMenuArrow.getColor().a = 0;
				} else {
					menuButtonsTable.addAction(Actions.moveTo(0, 0, time, Interpolation.exp10Out));
					bottomMenuArrow.addAction(Actions.fadeOut(time, Interpolation.exp10Out));
				}
			}
		};
		
		ClickListener settingsButtonListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MY_GAME.assets.playSound(Assets.SOUND_CLICK);
				removeBottomMenuArrowHighlight();
				settingsWindow.display();
				// Opening a window restarts the 4-second countdown, so the menu does not close at
				// the same moment the window appears.
				INACTIVITY_TIMER_CURRENT_VALUE[0] = INACTIVITY_TIMER_RESET_VALUE;
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
					if (pointer == -1) {
						MY_GAME.assets.playSound(Assets.SOUND_HOVER);
					}
				}
			}
		};
		
		ClickListener menuButtonListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MY_GAME.assets.playSound(Assets.SOUND_CLICK);
				removeBottomMenuArrowHighlight();
				levelsWindow.display();
				INACTIVITY_TIMER_CURRENT_VALUE[0] = INACTIVITY_TIMER_RESET_VALUE;
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
					if (pointer == -1) {
						MY_GAME.assets.playSound(Assets.SOUND_HOVER);
					}
				}
			}
		};
		
		ClickListener restartButtonListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MY_GAME.assets.playSound(Assets.SOUND_CLICK);
				removeBottomMenuArrowHighlight();
				
				gameLevelController.reloadLevel();
				refreshTopMenu();
				
				// Unlike the other buttons, restart zeroes the countdown, so the menu closes on
				// the next frame unless it is locked.
				INACTIVITY_TIMER_CURRENT_VALUE[0] = 0;
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
					if (pointer == -1) {
						MY_GAME.assets.playSound(Assets.SOUND_HOVER);
					}
				}
			}
		};
		
		ClickListener barLockButtonListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MY_GAME.assets.playSound(Assets.SOUND_CLICK);
				// Saves the new toggle state and restarts the countdown, so unlocking does not
				// close the menu straight away.
				MY_GAME.preferences.setGameScreenBottomMenuLocked(bottomMenuLockButton.isChecked());
				INACTIVITY_TIMER_CURRENT_VALUE[0] = INACTIVITY_TIMER_RESET_VALUE;
			}
		};
		
		bottomMenuArrow.addListener(menuToggleListener);
		settingsButton.addListener(settingsButtonListener);
		menuButton.addListener(menuButtonListener);
		restartButton.addListener(restartButtonListener);
		bottomMenuLockButton.addListener(barLockButtonListener);
		// A locked preference opens the menu instantly once all the listeners are attached.
		if (MY_GAME.preferences.isGameScreenBottomMenuLocked()) {
			menuToggleListener.clicked(null, 0, 0);
		}
	}
	
	/**
	 * Shared close animation. It is created once and re-bound by each initializeBottomGroup call,
	 * then acted on by render whenever the countdown has expired.
	 */
	private RunnableAction bottomMenuCloseAction = new RunnableAction();
	
	public GameLevelController getGameLevelController() {
		return gameLevelController;
	}
	
	public RateMeWindow getRateMeWindow() {
		return rateMeWindow;
	}
	
	public TimeTravelButton getTimeTravelButton() {
		return timeTravelButton;
	}
	
	public Tutorial getTutorial() {
		return tutorial;
	}
	
	public void refreshTopMenu() {
		refreshInstallNowButton();
		refreshLevelLabel();
		refreshLevelArrows();
	}
	
	private void refreshInstallNowButton() {
		// The install button is right-aligned 50 units from the bar's right edge and vertically
		// centered. The arrows and label read its x afterwards, so refreshTopMenu positions it
		// first.
		installNowButton.setPosition(topMenuGroup.getWidth() - 50, topMenuGroup.getHeight() / 2f, Align.right);
	}
	
	/**
	 * The arrows are placed around the middle of the space left of the install button, or of the
	 * whole bar when that button is hidden. With a 1080-wide bar and 100-wide arrows, the left
	 * arrow sits at x=310 and the right one at x=670.
	 */
	public void refreshLevelArrows() {
		float xPos;
		if (installNowButton.isVisible()) {
			xPos = installNowButton.getX();
		} else {
			xPos = topMenuGroup.getWidth();
		}

		leftArrow.setPosition((xPos - leftArrow.getWidth()) / 2 - 180, (topMenuGroup.getHeight() - leftArrow.getHeight()) / 2);
		rightArrow.setPosition((xPos - rightArrow.getWidth()) / 2 + 180, (topMenuGroup.getHeight() - rightArrow.getHeight()) / 2);

		// On the first level the left arrow is made fully transparent and untouchable instead of
		// being removed. On the last level, or on the last trial level in trial mode, the same is
		// done to the right arrow.
		if (Utils.isFirstLevel(gameLevelController.getLevelId())) {
			leftArrow.setColor(OPACITY_0);
			leftArrow.setTouchable(Touchable.disabled);
		} else {
			leftArrow.setColor(CLEAR_EFFECT);
			leftArrow.setTouchable(Touchable.enabled);
		}
		
		if (Utils.isLastLevel(gameLevelController.getLevelId()) || (MY_GAME.isTrial() && Utils.isLastTrialLevel(gameLevelController.getLevelId()))) {
			rightArrow.setColor(OPACITY_0);
			rightArrow.setTouchable(Touchable.disabled);
		} else {
			rightArrow.setColor(CLEAR_EFFECT);
			rightArrow.setTouchable(Touchable.enabled);
		}
	}
	
	private void refreshLevelLabel() {
		float xPos;
		// The label shifts left to make room for the install button only on Android. On other
		// platforms it is centered on the full bar width.
		if (installNowButton.isVisible() && Gdx.app.getType() == Application.ApplicationType.Android) {
			xPos = installNowButton.getX();
		} else {
			xPos = topMenuGroup.getWidth();
		}
		
		levelLabel.setText(Utils.getLevelFromLevelFileName(gameLevelController.getLevelId()));
		// Bounds come from the preferred size after setText, so the label is centered for the new
		// text.
		levelLabel.setBounds((xPos - levelLabel.getPrefWidth()) / 2, (topMenuGroup.getHeight() - levelLabel.getPrefHeight()) / 2, levelLabel.getPrefWidth(), levelLabel.getPrefHeight());
	}
	
	private void initWindows() {
		// Each window receives the stage and is added straight to it rather than to one of the
		// three groups.
		settingsWindow = new SettingsWindow(MY_GAME, stage);
		stage.addActor(settingsWindow);
		
		levelsWindow = new LevelsWindow(MY_GAME, stage);
		stage.addActor(levelsWindow);
		
		rateMeWindow = new RateMeWindow(MY_GAME, stage);
		stage.addActor(rateMeWindow);
		
		exitWindow = new ExitWindow(MY_GAME, stage);
		stage.addActor(exitWindow);
	}
	
	/**
	 * Clears the attention pulse on the menu arrow: it removes highlightAction, restores scale 1
	 * and hides the halo. Every menu click, level navigation and reload calls it.
	 */
	public void removeBottomMenuArrowHighlight() {
		bottomMenuArrow.removeAction(highlightAction);
		bottomMenuArrow.setScale(1);
		bottomMenuArrowHalo.setVisible(false);
	}
	
	private void initializeGestureListener() {
		// Starts the level only when the click's target is one of the three group actors
		// themselves, so clicks on buttons or on other children do nothing here.
		ClickListener startLevelClickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getTarget().equals(centerGroup) || event.getTarget().equals(bottomMenuGroup) || event.getTarget().equals(topMenuGroup)) {
					gameLevelController.startLevel();
				}
			}
		};
		
		// Acts on key release, so holding a key down does not repeat moves. Each direction key
		// first starts the level, so the first move also begins play.
		InputListener keyboardListener = new InputListener() {
			@Override
			public boolean keyUp(InputEvent event, int keycode) {
				switch (keycode) {
					case Input.Keys.W:
					case Input.Keys.UP:
						gameLevelController.startLevel();
						gameLevelController.notifyDrag(Direction.UP);
						return true;
					case Input.Keys.S:
					case Input.Keys.DOWN:
						gameLevelController.startLevel();
						gameLevelController.notifyDrag(Direction.DOWN);
						return true;
					case Input.Keys.A:
					case Input.Keys.LEFT:
						gameLevelController.startLevel();
						gameLevelController.notifyDrag(Direction.LEFT);
						return true;
					case Input.Keys.D:
					case Input.Keys.RIGHT:
						gameLevelController.startLevel();
						gameLevelController.notifyDrag(Direction.RIGHT);
						return true;
					// R repeats exactly what the restart button does, without the click sound.
					case Input.Keys.R:
						removeBottomMenuArrowHighlight();
						gameLevelController.reloadLevel();
						refreshTopMenu();
						INACTIVITY_TIMER_CURRENT_VALUE[0] = 0;
						return true;
					case Input.Keys.SPACE:
						// Space repeats the time travel press animation and runs time travel only
						// when startLevel returns true and the button is both touchable and
						// enabled. It returns false in every case, so the event keeps propagating.
						if(gameLevelController.startLevel() && timeTravelButton.isTouchable() && !timeTravelButton.isDisabled()) {
							for (Action a : timeTravelButton.getActions()) {
								if (a instanceof ScaleToAction) {
									timeTravelButton.removeAction(a);
								}
							}
							timeTravelButton.setOrigin(Align.center);
							timeTravelButton.setScale(0.95f);
							timeTravelButton.addAction(Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut));
							gameLevelController.executeTimeTravel();
						}
						return false;
				}
				return false;
			}
		};
		
		ActorGestureListener flingListener = new ActorGestureListener() {
			
			boolean validTouchDown;
			
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Touches in the bottom or top 4% of the stage height are flagged invalid, so a
				// swipe that starts at a screen edge produces no move.
				validTouchDown = (stage.getHeight() * 0.04f < y && y < stage.getHeight() * 0.96f);
			}
			
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// The threshold is compared against the squared speed, so 500000 means about 707
				// units per second. The angle is normalized to 0-360; for example, a velocity of
				// (800, 300) gives a squared speed of 730000 and about 20.6 degrees, which is a
				// RIGHT move.
				float velocitySquared = (float) Math.pow(velocityX, 2) + (float) Math.pow(velocityY, 2);
				float degrees = MathUtils.atan2(velocityY, velocityX) * MathUtils.radiansToDegrees;
				if (degrees < 0)
					degrees += 360;
				//Only fast flings within 30 degrees of an axis count as a move
				if (velocitySquared >= 500000 && validTouchDown) {
					// Each direction owns a 60-degree sector centered on an axis. Diagonal flings
					// in the gaps, such as (500, 500) at exactly 45 degrees, produce no move.
					if ((degrees >= 330 && degrees <= 360) || (degrees >= 0 && degrees <= 30)) {
						gameLevelController.notifyDrag(Direction.RIGHT);
					} else if (degrees >= 60 && degrees <= 120) {
						gameLevelController.notifyDrag(Direction.UP);
					} else if (degrees >= 150 && degrees <= 210) {
						gameLevelController.notifyDrag(Direction.LEFT);
					} else if (degrees >= 240 && degrees <= 300) {
						gameLevelController.notifyDrag(Direction.DOWN);
					}
				}
			}
		};
		
		//Touch logging listener, not attached to any actor
		InputListener touchLoggingListener = new InputListener() {
			Vector2 touchDown = new Vector2();
			
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				System.out.format("Touch dragged at: (%s, %s)\n", x, y);
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			}
			
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				touchDown.set(x, y);
				System.out.format("Touch Down at: (%s, %s)\n", x, y);
				return true;
			}
		};
		
		// Clicks and flings are handled on listenerGroup, while keys are handled on the stage so
		// they work whichever actor has focus.
		listenerGroup.addListener(startLevelClickListener);
		listenerGroup.addListener(flingListener);
		stage.addListener(keyboardListener);
	}
	
	@Override
	public void show() {
		super.show();
		
		// A consent prompt is shown only to players without no-ads who still owe a consent answer.
		// It is the game's own GDPR dialog when that is enabled, otherwise the ad service's
		// platform dialog with a listener that overrides nothing.
		if (!MY_GAME.preferences.isNoAdsActivated() && MY_GAME.isConsentAnswerRequired()) {
			if (MY_GAME.isGDPRDialogEnabled()) {
				showGDPRConsentDialog();
			} else {
				MY_GAME.googleAdsServices.showPlatformConsentDialog(new ConsentEventListener() {
				});
			}
		}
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
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	@Override
	public void render(float delta) {
		// super.render runs first, so the countdown and the shaker update after this frame's stage
		// update.
		super.render(delta);
		
		//TIMER INACTIVITY LOGIC
		INACTIVITY_TIMER_CURRENT_VALUE[0] -= delta;
		// While the menu is locked, the countdown keeps falling but never closes it.
		if (INACTIVITY_TIMER_CURRENT_VALUE[0] < 0 && !MY_GAME.preferences.isGameScreenBottomMenuLocked()) {
			bottomMenuCloseAction.act(delta);
		}

		MY_GAME.shaker.update(delta);
	}
	
	/**
	 * The Google Play toggle in settings ends up checked after a failed login or a logout and
	 * unchecked after a successful login. Each call does nothing when the settings window has not
	 * been created.
	 */
	public void onFailedToLogIn(int errorCode, String errorMessage) {
		if (settingsWindow != null) {
			settingsWindow.getGooglePlayButton().setChecked(true);
		}
	}
	
	public void onSucceededToLogIn() {
		if (settingsWindow != null) {
			settingsWindow.getGooglePlayButton().setChecked(false);
		}
	}
	
	public void onLoggedOut() {
		if (settingsWindow != null) {
			settingsWindow.getGooglePlayButton().setChecked(true);
		}
	}
	
	@Override
	public void backAction() {
		if (levelsWindow.isShown()) {
			levelsWindow.hide(false);
		} else if (settingsWindow.isShown()) {
			settingsWindow.hide(false);
		} else if (rateMeWindow.isShown()) {
			rateMeWindow.hide(false);
		} else if (exitWindow.isShown()) {
			exitWindow.hide(false);
		} else {
			if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
				exitWindow.display();
			} else {
				Gdx.app.exit();
			}
		}
	}
	
	public void transitionToLevelScreen(int levelTo) {
	}
	
	/**
	 * Rebuilds every style from the cached drawables using the current theme. The bottom-bar
	 * styles repeat the recipe in initializeBottomGroup, and the time travel button gets a fresh
	 * style because all of its tints and colors come from the theme.
	 */
	public void onThemeChange() {
		levelLabel.setStyle(Utils.getDefaultLabelStyle(levelLabel.getStyle().font));
		leftArrow.setStyle(Utils.getDefaultImageButtonStyle(leftArrowDrawable));
		rightArrow.setStyle(Utils.getDefaultImageButtonStyle(rightArrowDrawable));
		gameLevelController.refreshColors();
		tutorial.refreshColors();
		bottomMenuArrow.setStyle(Utils.getImageButtonStyle(upArrowDrawable, null, OPACITY_DOWN, OPACITY_HOVER));
		bottomMenuArrowHalo.setDrawable(bottomMenuArrowHaloDrawable.tint(Utils.getTheme().getColorWithEffect(IMAGE_BUTTON, OPACITY_60)));
		settingsButton.setStyle(Utils.getImageButtonStyle(settingsButtonDrawable, null, OPACITY_DOWN, OPACITY_HOVER));
		menuButton.setStyle(Utils.getImageButtonStyle(menuButtonDrawable, null, OPACITY_DOWN, OPACITY_HOVER));
		restartButton.setStyle(Utils.getImageButtonStyle(restartButtonDrawable, null, OPACITY_DOWN, OPACITY_HOVER));
		bottomMenuLockButton.setStyle(Utils.getToggleImageButtonStyle(bottomMenuLockLockedDrawable, null, OPACITY_DOWN, OPACITY_HOVER, null));

		TimeTravelButtonStyle timeTravelButtonStyle = new TimeTravelButtonStyle();
		timeTravelButtonStyle.up = timeTravelBg.tint(Utils.getTheme().getColor(TIME_TRAVEL_BUTTON_BG));
		timeTravelButtonStyle.down = timeTravelBg.tint(Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_BG, OPACITY_DOWN));
		timeTravelButtonStyle.over = timeTravelBg.tint(Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_BG, OPACITY_HOVER));
		timeTravelButtonStyle.highLight = timeTravelHighlight.tint(Utils.getTheme().getColor(TIME_TRAVEL_BUTTON_BG));
		timeTravelButtonStyle.transitionFg = timeTravelBg;
		timeTravelButtonStyle.arrowImage = timeTravelArrow;
		timeTravelButtonStyle.arrowImageFlipped = timeTravelArrowFlipped;
		timeTravelButtonStyle.minuteImage = timeTravelMinute;
		timeTravelButtonStyle.hourImage = timeTravelHour;
		timeTravelButtonStyle.smallCircleImage = timeTravelSmallCircle;
		timeTravelButtonStyle.font = MY_GAME.mediumFont;
		timeTravelButtonStyle.fontColor = Utils.getTheme().getColor(TIME_TRAVEL_BUTTON_FG);
		timeTravelButtonStyle.overFontColor = Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_FG, OPACITY_HOVER);
		timeTravelButtonStyle.downFontColor = Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_FG, OPACITY_DOWN);
		timeTravelButtonStyle.arrowColor = Utils.getTheme().getColor(TIME_TRAVEL_BUTTON_FG);
		timeTravelButtonStyle.downArrowColor = Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_FG, OPACITY_DOWN);
		timeTravelButtonStyle.overArrowColor = Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_FG, OPACITY_HOVER);
		timeTravelButtonStyle.clockNeedleColor = Utils.getTheme().getColor(TIME_TRAVEL_BUTTON_BG);
		timeTravelButtonStyle.downClockNeedleColor = Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_BG, OPACITY_DOWN);
		timeTravelButtonStyle.overClockNeedleColor = Utils.getTheme().getColorWithEffect(TIME_TRAVEL_BUTTON_BG, OPACITY_HOVER);
		timeTravelButtonStyle.transitionFgColor = Utils.getTheme().getColor(TIME_TRAVEL_BUTTON_FG_TRANSITION);
		
		timeTravelButton.setStyle(timeTravelButtonStyle);

		settingsWindow.refreshColor();
		levelsWindow.refreshColor();
		exitWindow.refreshColor();
		rateMeWindow.refreshColor();
	}
	
	public void onGridSettingsChanged(boolean isShowGrid) {
		// The new setting is saved before the controller redraws the grid, so the update reads the
		// new value. The color-blind handler below uses the same order.
		MY_GAME.preferences.setIsShowGrid(isShowGrid);
		gameLevelController.updateGrid();
	}
	
	public void onColorBlindSettingsChanged(boolean isColorBlindModeActivated) {
		MY_GAME.preferences.setColorBlindModeActivated(isColorBlindModeActivated);
		gameLevelController.refreshColors();
	}
	
	
	public void loadLevel(String levelFileName) {
		// Asking for the level that is already loaded does nothing; otherwise the level is loaded
		// with a false flag, unlike the true used in initializeMiddleGroup.
		if (!gameLevelController.getLevelId().equals(levelFileName)) {
			gameLevelController.loadLevel(levelFileName, false);
			refreshTopMenu();
		}
	}
	
	public void hideTimeTravelButton() {
		timeTravelButton.hide(true);
	}
	
	public void showTimeTravelButton() {
		timeTravelButton.show(true);
	}
	
	/**
	 * Both the disabled flag and touchability are set, because the space-key path checks both
	 * before running time travel.
	 */
	public void disableTimeTravelButton() {
		timeTravelButton.setDisabled(true);
		timeTravelButton.setTouchable(Touchable.disabled);
	}
	
	public void enableTimeTravelButton() {
		timeTravelButton.setDisabled(false);
		timeTravelButton.setTouchable(Touchable.enabled);
	}
}
