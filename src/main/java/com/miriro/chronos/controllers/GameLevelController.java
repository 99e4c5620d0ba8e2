/*
 * Drives one playable level inside the game screen: it loads level JSON, rotates layouts for
 * desktop, shows tutorial text, and turns a finished level into saved progress, analytics and the
 * next level. Loading goes through loadLevel, then loadLevelProcess, then the base loader. On the
 * way it wires the orbs and destination to the screen, then decides on ads, the rate prompt and
 * the fade-in. Every frame, act accumulates play time, refreshes the tutorial and gates the time
 * travel button. On the last level, extra cinematic orbs, destinations and explosions are built in
 * three parallel arrays that share indexes. A later time travel replays their exit animations one
 * by one before switching to the completion screen.
 */
package com.miriro.chronos.controllers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.components.PlayerLevelState;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.enums.LevelRotateMode;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.enums.RateMeStatus;
import com.miriro.chronos.enums.Rotation;
import com.miriro.chronos.library.Tutorial;
import com.miriro.chronos.models.Destination;
import com.miriro.chronos.models.Orb;
import com.miriro.chronos.models.OrbGhost;
import com.miriro.chronos.models.Tile;
import com.miriro.chronos.models.TriggerButton;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.screens.GameCompleteScreen;
import com.miriro.chronos.screens.GameScreen;
import com.miriro.chronos.screens.TrialCompleteScreen;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.GameplaySettings;
import com.miriro.chronos.utils.Utils;

/** The level controller for {@link com.miriro.chronos.screens.GameScreen}. */
public class GameLevelController extends BaseLevelController {

    /**
     * Seconds of play accumulated by act while a level is loaded. It is zeroed only when a
     * different level is loaded, so reloading the same level keeps adding to it. It is truncated
     * to whole seconds when saved as a personal best.
     */
    private float timeToComplete = 0f;

    /**
     * Cinematic objects for the last level. Entry i of the orb, destination and explosion arrays
     * belong together: levelCompleteExplosion and startLastLevelExplosionSequence pair them by
     * that shared index.
     */
    private Array<Orb> cinematicOrbs = new Array<>();
    private Array<Destination> cinematicDestinations = new Array<>();
    private Array<ParticleEffect> cinematicParticleExplosions = new Array<>();

    private GameScreen gameScreen;
    private ShapeRenderer shapeRenderer;
    private String levelId;
    private ParticleEffect peLevelCompleteExplosion;
    private Sound clockTicking;
    private long clockTickingId;
    /**
     * Used only on iOS, where the ticking loop starts silent and a timer raises this from 0 to 1
     * in steps of 0.1.
     */
    private float volumePercent = 0f; // multiplied to the clock ticking volume
    /**
     * One reader is reused for every level load instead of making a new one each time.
     */
    private JsonReader jsonReader = new JsonReader();

    /**
     * Both assets are fetched from the asset manager here, so they must already be loaded when the
     * controller is built. The explosion effect is the managed instance itself; the cinematic
     * explosions are built later as separate ParticleEffect copies so they can play independently.
     */
    public GameLevelController(GameScreen gameScreen, String levelId) {
        super(gameScreen.MY_GAME.assets, gameScreen.MY_GAME.shapeDrawer);
        this.gameScreen = gameScreen;
        shapeRenderer = gameScreen.MY_GAME.shapeRenderer;
        this.levelId = levelId;
        peLevelCompleteExplosion = gameScreen.MY_GAME.assets.manager.get(Assets.ORB_EXPLOSION_PARTICLE_EFFECT);
        clockTicking = gameScreen.MY_GAME.assets.manager.get(Assets.SOUND_TICKING_CLOCK);
    }

    /** Reloads the current level. */
    public void reloadLevel() {
        // Passing the current id makes loadLevelProcess see the same level, so timeToComplete is
        // not reset and the button count is set with the same-level flag.
        loadLevel(getLevelId(), false);
    }

    /** Loads the next level from the current one. */
    public void nextLevel(boolean fadeIn) {
        // The button is reset after loading because loadLevelProcess has already set its count.
        // Without it, the rotation direction and count display left over from the last level's
        // cinematic would carry into the next one.
        String nextLevel = Utils.getNextLevel(levelId);
        loadLevel(nextLevel, fadeIn);
        gameScreen.getTimeTravelButton().setRotationDirection(Rotation.COUNTER_CLOCKWISE, false, null);
        gameScreen.getTimeTravelButton().displayWithoutCount(true);
    }

    /** Loads the previous level from the current one. */
    public void previousLevel() {
        String previousLevelId = Utils.getPreviousLevel(levelId);
        loadLevel(previousLevelId, false);
        gameScreen.getTimeTravelButton().setRotationDirection(Rotation.COUNTER_CLOCKWISE, false, null);
        gameScreen.getTimeTravelButton().displayWithoutCount(true);
    }

    /**
     * Loads the level with given file name.
     *
     * @param levelFilename the level file name
     * @param fadeIn whether the level should fade in in render
     */
    public void loadLevel(String levelFilename, boolean fadeIn) {
        // In the trial, any level number above the trial limit is replaced by the last trial
        // level, so buying the game is the only way past it.
        if (gameScreen.MY_GAME.isTrial()) {
            int levelNumber = Utils.getLevelFromLevelFileName(levelFilename);
            if (levelNumber <= MyGame.NUMBER_OF_TRIAL_LEVELS) {
                // These are the trial levels and can be loaded normally
                loadLevelProcess(levelFilename, fadeIn);
            } else {
                // Cannot continue with the game without buying the game, therefore loading the last trial level.
                loadLevelProcess(Utils.toLevelFilename(1, MyGame.NUMBER_OF_TRIAL_LEVELS), fadeIn);
            }
        } else {
            loadLevelProcess(levelFilename, fadeIn);
        }
    }

    /**
     * Order matters here: the id is updated before the file is read and before the tutorial and
     * height checks, which all read this.levelId, and the orbs can only be wired to the screen
     * after the base loader has created them.
     */
    private void loadLevelProcess(String levelFilename, boolean fadeIn) {
        // Compares the old id with the requested one before overwriting it. This decides whether
        // the play timer restarts and which flag is passed to the button count below.
        boolean sameLevel = true;
        if (!this.levelId.equals(levelFilename)) {
            sameLevel = false;
            timeToComplete = 0f;
        }

        this.levelId = levelFilename;

        gameScreen.getTimeTravelButton().setRotationDirection(Rotation.COUNTER_CLOCKWISE, false, null);
        gameScreen.getTimeTravelButton().stopRotating();

        // On desktop the parsed JSON is rewritten in place by getRotatedLevel before the base
        // loader sees it. Other platforms load the file unchanged.
        if (Application.ApplicationType.Desktop == Gdx.app.getType()) {
            loadLevel(getRotatedLevel(jsonReader.parse(Gdx.files.internal("levels/" + levelFilename + ".json"))), fadeIn);
        } else {
            loadLevel(jsonReader.parse(Gdx.files.internal("levels/" + levelFilename + ".json")), fadeIn);
        }

        // Hide time travel button before intro level
        int levelNumber = Utils.getLevelFromLevelFileName(this.levelId);
        // Levels numbered below the introduction level hide the time travel button; that level and
        // every later one show it.
        if (levelNumber < MyGame.LEVEL_WHERE_TIME_TRAVEL_IS_INTRODUCED) {
            gameScreen.hideTimeTravelButton();
        } else {
            gameScreen.showTimeTravelButton();
        }

        gameScreen.getTimeTravelButton().setCountAfterDelay(maxTimeTravelCount, 0f, !sameLevel);

        updateGrid();

        orbPrimary.setShaker(gameScreen.MY_GAME.shaker);
        orbPrimary.setGameScreen(gameScreen);
        destination.setGameScreen(gameScreen);
        // Only some levels have a second orb, so it is wired only when the base loader created
        // one.
        if (orbSecondary != null) {
            orbSecondary.setShaker(gameScreen.MY_GAME.shaker);
            orbSecondary.setGameScreen(gameScreen);
        }

        // This flag makes the ad and the rate prompt exclusive within one load: if an interstitial
        // is actually shown, the rate prompt below is skipped.
        boolean interstitialAdShown = false;
        // Show an interstitial ad if it is time to
        if (Gdx.app.getType() != Application.ApplicationType.Desktop
                && !gameScreen.MY_GAME.preferences.isNoAdsActivated()
                && gameScreen.MY_GAME.isInterstitialEnabled()
                && gameScreen.MY_GAME.adTimer.isTimeToShowInterstitialAd()) {
            interstitialAdShown = gameScreen.MY_GAME.googleAdsServices.tryToShowInterstitialAd();
            // The ad timer restarts only when the ad really appeared. A failed attempt leaves the
            // timer as it was, so the next load tries again.
            if (interstitialAdShown) {
                gameScreen.MY_GAME.adTimer.reset();
            }
        }

        // Display rate me dialog if conditions are met
        if (Gdx.app.getType() != Application.ApplicationType.Desktop
                && !interstitialAdShown
                && (RateMeStatus.NONE.value.equals(gameScreen.MY_GAME.preferences.getRateMeStatus())
                || RateMeStatus.LATER.value.equals(gameScreen.MY_GAME.preferences.getRateMeStatus()))
                && !gameScreen.MY_GAME.rateMeShownOnceDuringSession
                && gameScreen.MY_GAME.atLeastOneLevelCompletedDuringSession
                && gameScreen.MY_GAME.preferences.getRateMeRequiredLevelCompleteCountToDisplay() <= Utils.getTotalLevelCompleteCount(gameScreen.MY_GAME.preferences.getPlayerLevelStates())
                && !gameScreen.getRateMeWindow().hasExceededPopUpCount()) {
            // The platform review request is tried first, and the in-game rate window is the
            // fallback when it returns false.
            if (!gameScreen.MY_GAME.platformServices.tryToRequestReview()) {
                gameScreen.getRateMeWindow().display();
            }

            // Increment counter
            int requiredCompleteCount = gameScreen.MY_GAME.preferences.getRateMeRequiredLevelCompleteCountToDisplay();
            // The threshold rises by 20 whichever prompt was used. For example, with a threshold
            // of 10 and 12 total completions the prompt appears, and the next one needs at least
            // 30.
            gameScreen.MY_GAME.preferences.setRateMeRequiredLevelCompleteCountToDisplay(
                    requiredCompleteCount + 20);
        }

        // Hide or show the banner depending on the current ad setting.
        gameScreen.refreshBannerAdDisplay();

        // The fade-in starts fully transparent and 30 units low. The fade and the upward move are
        // two separate actions, so they run together over 0.7 s.
        if (fadeIn) {
            getColor().a = 0f;
            setY(getY() - 30f);

            addAction(Actions.fadeIn(0.7f, Interpolation.pow2Out));
            addAction(Actions.moveBy(0f, 30f, 0.7f, Interpolation.pow3Out));
        } else {
            // Opacity is set back to 1 because the completion sequence fades this actor out.
            // Without this, a level loaded without fade-in would stay invisible.
            getColor().a = 1f;
        }
    }

    /**
     * Executes an explosion effect on given destination.
     *
     * @param destinationStartedAt the destination the explosion is triggered at
     * @param color the colour of the explosion
     */
    public void levelCompleteExplosion(Destination destinationStartedAt, Color color) {
        // The main destination uses the shared explosion effect, while a cinematic destination
        // uses the explosion at its own index. The search covers every cinematic entry that equals
        // the given destination.
        if (!destinationStartedAt.equals(destination)) {
            for (int i = 0; i < cinematicDestinations.size; i++) {
                if (cinematicDestinations.get(i).equals(destinationStartedAt)) {
                    // The tint gets a single RGB triple, so the whole explosion takes one colour.
                    // The position converts the destination's local centre into parent
                    // coordinates: local centre times scale plus this actor's position.
                    cinematicParticleExplosions.get(i).getEmitters().first().getTint().setColors(new float[]{color.r, color.g, color.b});
                    cinematicParticleExplosions.get(i).getEmitters().first().setPosition(
                            destinationStartedAt.getX(Align.center) * getScaleX() + getX(),
                            destinationStartedAt.getY(Align.center) * getScaleY() + getY()
                    );
                    // Resetting restarts the effect, which drawPeExplosion then updates and draws
                    // each frame.
                    cinematicParticleExplosions.get(i).reset();
                }
            }
        } else {
            // Same conversion as above. For example, a centre of (100, 50) at scale 0.8 with this
            // actor at (40, 200) gives (120, 240).
            peLevelCompleteExplosion.getEmitters().first().getTint().setColors(new float[]{color.r, color.g, color.b});
            peLevelCompleteExplosion.getEmitters().first().setPosition(
                    destinationStartedAt.getX(Align.center) * getScaleX() + getX(),
                    destinationStartedAt.getY(Align.center) * getScaleY() + getY()
            );
            peLevelCompleteExplosion.reset();
        }
    }

    /**
     * Given a {@link JsonValue}, reads the desktop rotate field to determine if the level should be rotated by 90
     * degrees in either clockwise or counterclockwise directions.
     *
     * @param value the json value
     * @return the modified json value with rotation matrix applied on the vector objects
     */
    private JsonValue getRotatedLevel(JsonValue value) {
        // Rotates the parsed level in place and returns the same object. NONE, or a missing grid
        // size (the -1 default), leaves it untouched. Both modes need "tiles" and "entities"
        // arrays whose children have "gridX" and "gridY".
        if (Application.ApplicationType.Desktop == Gdx.app.getType()) {
            LevelRotateMode rotateMode = LevelRotateMode.valueOf(value.getString("desktopRotate", LevelRotateMode.NONE.value));
            if (rotateMode.equals(LevelRotateMode.NONE)) {
                return value;
            }

            int levelGridWidth = value.getInt("gridWidthTiles", -1);
            int levelGridHeight = value.getInt("gridHeightTiles", -1);

            if (levelGridWidth == -1 || levelGridHeight == -1) {
                Gdx.app.log(TAG, "Level width or height was not defined, cannot proceed with rotation.");
                return value;
            }

            // Counter-clockwise maps (x, y) to (H - y - 1, x), and clockwise maps (x, y) to (y, W
            // - x - 1). For a 5 by 3 grid, tile (0, 0) goes to (2, 0) counter-clockwise and to (0,
            // 4) clockwise.
            for (JsonValue wrapper = value.get("tiles").child; wrapper != null; wrapper = wrapper.next) {
                if (rotateMode.equals(LevelRotateMode.COUNTER_CW)) {
                    int x = wrapper.getInt("gridX");
                    int y = wrapper.getInt("gridY");

                    wrapper.get("gridX").set(String.valueOf(levelGridHeight - y - 1));
                    wrapper.get("gridY").set(String.valueOf(x));
                } else if (rotateMode.equals(LevelRotateMode.CW)) {
                    int x = wrapper.getInt("gridX");
                    int y = wrapper.getInt("gridY");

                    wrapper.get("gridX").set(String.valueOf(y));
                    wrapper.get("gridY").set(String.valueOf(levelGridWidth - x - 1));
                }
            }

            // Entities get the same position mapping as tiles. Class-specific fields are then
            // turned as well, so each piece still faces the same way relative to the rotated grid.
            for (JsonValue wrapper = value.get("entities").child; wrapper != null; wrapper = wrapper.next) {
                if (rotateMode.equals(LevelRotateMode.COUNTER_CW)) {
                    int xPos = wrapper.getInt("gridX");
                    int yPos = wrapper.getInt("gridY");

                    wrapper.get("gridX").set(String.valueOf(levelGridHeight - yPos - 1));
                    wrapper.get("gridY").set(String.valueOf(xPos));

                    switch (wrapper.getString("class")) {
                        // A quarter turn swaps horizontal and vertical. Any orientation that is
                        // not "HORIZONTAL" becomes "HORIZONTAL".
                        case "Filter":
                            wrapper.get("orientation").set(wrapper.getString("orientation").equals("HORIZONTAL") ? "VERTICAL" : "HORIZONTAL");
                            break;
                        case "Spike":
                            // Each listed direction is replaced by its counter-clockwise
                            // neighbour, matching the grid turn.
                            for (JsonValue directionVal = wrapper.get("directions").child; directionVal != null; directionVal = directionVal.next) {
                                Direction direction = Direction.valueOf(directionVal.asString());
                                Direction newDirection = direction.getNextCounterClockwise();
                                directionVal.set(String.valueOf(newDirection));
                            }
                            break;
                        case "TriggerButton":
                            // The path is a flat array of x, y pairs read two at a time, so it
                            // needs an even length. Each pair gets the same counter-clockwise
                            // mapping as the position.
                            for (int i = 0; i < wrapper.get("path").size; i += 2) {
                                int x = wrapper.get("path").getInt(i);
                                int y = wrapper.get("path").getInt(i + 1);
                                wrapper.get("path").get(i).set(String.valueOf(levelGridHeight - y - 1));
                                wrapper.get("path").get(i + 1).set(String.valueOf(x));
                            }
                            break;
                    }
                } else if (rotateMode.equals(LevelRotateMode.CW)) {
                    int xPos = wrapper.getInt("gridX");
                    int yPos = wrapper.getInt("gridY");

                    wrapper.get("gridX").set(String.valueOf(yPos));
                    wrapper.get("gridY").set(String.valueOf(levelGridWidth - xPos - 1));

                    // These cases mirror the counter-clockwise branch, using the clockwise
                    // direction step and the width-based mapping.
                    switch (wrapper.getString("class")) {
                        case "Filter":
                            wrapper.get("orientation").set(wrapper.getString("orientation").equals("HORIZONTAL") ? "VERTICAL" : "HORIZONTAL");
                            break;
                        case "Spike":
                            for (JsonValue directionVal = wrapper.get("directions").child; directionVal != null; directionVal = directionVal.next) {
                                Direction direction = Direction.valueOf(directionVal.asString());
                                Direction newDirection = direction.getNextClockwise();
                                directionVal.set(String.valueOf(newDirection));
                            }
                            break;
                        case "TriggerButton":
                            // Clockwise pair mapping. For example, with a width of 5, path point
                            // (1, 3) becomes (3, 3).
                            for (int i = 0; i < wrapper.get("path").size; i += 2) {
                                int x = wrapper.get("path").getInt(i);
                                int y = wrapper.get("path").getInt(i + 1);
                                wrapper.get("path").get(i).set(String.valueOf(y));
                                wrapper.get("path").get(i + 1).set(String.valueOf(levelGridWidth - x - 1));
                            }
                            break;
                    }
                }
            }
        }

        return value;
    }

    @Override
    public void executeTimeTravel() {
        // After the last level is complete, the time travel button stops being a rewind and
        // instead triggers the ending. This stops the ticking loop started in
        // notifyLastLevelDestinationReached and marks the final tutorial stage.
        if (isLevelComplete() && Utils.isLastLevel(this.levelId)) {
            // Time travelling after completing the last level starts the final explosion sequence.
            startLastLevelExplosionSequence();
            clockTicking.stop();
            gameScreen.MY_GAME.assets.playSound(Assets.SOUND_DING);

            gameScreen.getTimeTravelButton().highlightOnceTransition();
            gameScreen.getTimeTravelButton().stopRotating();

            // Disable inputs
            gameScreen.disableInputs();

            gameScreen.getTimeTravelButton().removeHighlight();

            gameScreen.getTutorial().setConditionMet(Tutorial.LevelCondition.LEVEL_77E, true);
        } else if (timeTravelCount < maxTimeTravelCount) {
            super.executeTimeTravel();
            for (OrbGhost orbGhost : getObjects(OrbGhost.class)) {
                orbGhost.setGameScreen(gameScreen);
            }

            // A lifetime rewind count is kept in preferences, separate from the per-level
            // timeTravelCount.
            int timeTraveled = gameScreen.MY_GAME.preferences.getTimeTravelCount();
            timeTraveled++;
            gameScreen.MY_GAME.preferences.setTimeTravelCount(timeTraveled);

            // The achievement refresh runs only on counts that are multiples of 3 or 5, such as 3,
            // 5, 6, 9 and 10.
            if (timeTraveled % 3 == 0
                    || timeTraveled % 5 == 0) {
                gameScreen.updateTimeTravelAchievement();
            }

            // The button shows the uses left. For example, with 3 allowed and 1 used it shows 2.
            gameScreen.getTimeTravelButton().setCountAfterDelay(getMaxTimeTravelCount() - getTimeTravelCount(), 0f, false);
            gameScreen.getTimeTravelButton().rotateFastFor(1.8f);
        } else {
            Gdx.app.log(TAG, "Cannot use time travel anymore (depleted).");
        }
    }

    @Override
    public void updateScaleAndPosition() {
        // Reserves space for the tutorial text above the level. A non-zero tutorial height gets 30
        // extra units, and a further fifth of that total is held back for the top menu.
        float topMenuSubSectionHeight = gameScreen.getTutorial().getHeight(getLevelId());
        if (topMenuSubSectionHeight != 0) {
            topMenuSubSectionHeight += 30f;
        }

        float allowedTopMenuHeight = topMenuSubSectionHeight * 0.2f;
        float bufferFromTop = 45f;
        float bufferFromBottom = 45f;
        float bufferFromSide = 45f;
        float previousWidth = getWidth();
        float availableWidth = getParent().getWidth() - bufferFromSide - bufferFromSide;
        float availableHeight = getParent().getHeight() - topMenuSubSectionHeight - allowedTopMenuHeight - bufferFromTop - bufferFromBottom;

        // The scale fits both dimensions, never exceeds 1, and is rounded down to one decimal. For
        // example, 990 of width over 1200 is 0.825 and 1674 of height over 1500 is 1.116; the
        // smaller, 0.825, is floored to 0.8.
        float scale = Math.min(availableWidth / getWidthIgnoreScaling(), availableHeight / getHeightIgnoreScaling());
        scale = Math.min(scale, 1f);
        scale = (float)(Math.floor(scale * 10) / 10);
        setScale(scale);

        // Centres the level vertically inside the available band, above the bottom buffer and the
        // reserved menu share. The last setX centres it horizontally in the parent.
        setY((availableHeight - getHeight()) / 2 + allowedTopMenuHeight + bufferFromBottom);
        setX(getX() + (previousWidth - getWidth()) / 2);
        setX((getParent().getWidth() - getWidth()) / 2);

        float tutorialYDiff = getY() + getHeight();
        float inverseExtraBuffer = GameplaySettings.CELL_SIZE * 0.5f;
        // The tutorial is anchored by its top centre, halfway between the level's top edge and the
        // parent's top, then lowered by half a cell.
        gameScreen.getTutorial().setPosition(getParent().getWidth() / 2, tutorialYDiff
                + (getParent().getHeight() - tutorialYDiff) / 2 - inverseExtraBuffer, Align.top);

        // If the tutorial's lower edge would dip below the level's top, the level is moved down by
        // the overlap. The max with 0 stops it from ever moving up.
        if (topMenuSubSectionHeight != 0) {
            tutorialYDiff = getY() + getHeight();
            float tutorialBottomY = gameScreen.getTutorial().getY() - gameScreen.getTutorial().getHeight(getLevelId()) / 2;
            float verticalOffset = tutorialYDiff - tutorialBottomY;
            setY(getY() - Math.max(verticalOffset, 0));
        }
    }

    public String getLevelId() {
        return this.levelId;
    }

    @Override
    protected boolean processInput(Direction moveDir, boolean force) {
        // Level 1-6 does not allow movement until the tutorial instructions are completed
        if (!force && levelId.equals("1-6") && timeTravelCount == 0) {
            Gdx.app.log(TAG, "Movement is not allowed for level 1-6 until user completes the tutorial instructions.");
            return false;
        }

        boolean processedSuccessfully = super.processInput(moveDir, force);
        // The top menu is refreshed only after a move the base controller accepted.
        if (processedSuccessfully) {
            gameScreen.refreshTopMenu();
        }

        return processedSuccessfully;
    }

    @Override
    protected void levelFinishedLoading() {
        // The level-start analytics event is sent 2 s after loading, as an action on this actor
        // rather than right away.
        addAction(Actions.sequence(
                Actions.delay(2f),
                Actions.run(() -> {
                    gameScreen.MY_GAME.firebaseServices.logLevelStart(levelId);
                })
        ));
    }

    @Override
    protected void levelStarted() {
        // Level 1-6 starts with a rightward drag already applied, and the time travel button is
        // highlighted to point the player at it.
        if (levelId.equals("1-6")) {
            // Notify right direction is applied initially for timed introduction.
            notifyDragForce(Direction.RIGHT);

            // Highlight time travel button on level 1-6.
            gameScreen.getTimeTravelButton().highlight();
        }
    }

    @Override
    protected void executeLevelCompleteSequence() {
        Gdx.app.log(TAG, "Executing level complete sequence.");

        // Inputs are disabled for the whole completion sequence. They are enabled again only when
        // the next level loads or when the last-level cinematic ends.
        gameScreen.MY_GAME.adTimer.decrementLevelCounter();
        gameScreen.disableInputs();

        gameScreen.MY_GAME.atLeastOneLevelCompletedDuringSession = true;

        // The saved resume point moves to the next level, except on the last level, which has no
        // next one.
        if (!Utils.isLastLevel(this.levelId)) {
            gameScreen.MY_GAME.preferences.setLastPlayedLevel(Utils.getNextLevel(this.levelId));
        }

        // Every completion through this path is recorded as COMPLETELY_SOLVED and merged with any
        // stored record below.
        PlayerLevelState.State state = PlayerLevelState.State.COMPLETELY_SOLVED;
        String readPlayerLevelStates = gameScreen.MY_GAME.preferences.getPlayerLevelStates();

        // A non-empty stored progress string is sent to the crash log before it is parsed.
        if (readPlayerLevelStates != null && !readPlayerLevelStates.isEmpty()) {
            gameScreen.MY_GAME.firebaseServices.crashLog(readPlayerLevelStates);
        }

        ArrayMap<String, PlayerLevelState> playerLevelStates = Utils.playerLevelStatesFromString(readPlayerLevelStates);
        // A first completion stores this run as is. Later completions keep the lower time travel
        // count and the lower whole-second time, and whichever of the two states has the higher
        // enum ordinal.
        if (playerLevelStates.get(this.levelId) == null) {
            playerLevelStates.put(this.levelId, new PlayerLevelState.Builder(this.levelId)
                    .personalBestTimeTravelCount(getTimeTravelCount())
                    .personalBestTimeToComplete((long)timeToComplete)
                    .state(state)
                    .build());
        } else {
            PlayerLevelState oldState = playerLevelStates.get(this.levelId);
            PlayerLevelState newState = new PlayerLevelState.Builder(oldState)
                    .personalBestTimeTravelCount(Math.min(oldState.getPersonalBestTimeTravelCount(), getTimeTravelCount()))
                    .personalBestTimeToComplete((long)Math.min(oldState.getPersonalBestTimeToComplete(), timeToComplete))
                    .state(state.compareTo(oldState.getState()) < 0 ? oldState.getState() : state)
                    .build();
            playerLevelStates.put(this.levelId, newState);
        }
        // The merged map is written back as a string. The analytics event also reports whether
        // rewinds were left over and the recorded moves.
        gameScreen.MY_GAME.preferences.setPlayerLevelStates(Utils.playerLevelStatesToString(playerLevelStates), true);
        gameScreen.MY_GAME.firebaseServices.logLevelComplete(playerLevelStates.get(this.levelId), timeTravelCount < maxTimeTravelCount, currentMovesAnalytics.toString());

        // Level number 56 finished with at most one time travel sets a stored flag.
        if (Utils.getLevelFromLevelFileName(this.levelId) == 56 && getTimeTravelCount() <= 1) {
            gameScreen.MY_GAME.preferences.setBruteForceAchieved(true);
        }

        // Refresh all possible achievements. If there are no requirements met, then nothing will happen.
        gameScreen.updateAllAchievements();

        // Built as a SequenceAction, so the steps run one after another: a 2 s pause, the fades, a
        // 0.3 s pause, then the branch below, which starts about 3 s after completion.
        ParallelAction moveAndTimeTravelSequence = new SequenceAction();
        moveAndTimeTravelSequence.addAction(Actions.delay(2f));

        // The fade-out is skipped on the last level and on the last trial level, because those
        // keep the board visible for their own endings. The path fade is started from a run step,
        // so it plays at the same time as this actor's fade.
        if (!Utils.isLastLevel(this.levelId) && (!gameScreen.MY_GAME.isTrial() || !Utils.isLastTrialLevel(this.levelId))) {
            moveAndTimeTravelSequence.addAction(Actions.run(() -> triggerButtonPathMapActor.addAction(
                    Actions.fadeOut(0.7f))
            ));
            moveAndTimeTravelSequence.addAction(Actions.fadeOut(0.7f));
        }

        moveAndTimeTravelSequence.addAction(Actions.delay(0.3f));
        moveAndTimeTravelSequence.addAction(Actions.run(() -> {
            // The last trial level is complete, move on to the trial complete screen.
            if (gameScreen.MY_GAME.isTrial()
                    && Utils.isLastTrialLevel(this.levelId)) {

                // Leaving the trial is delayed by 3 s on the stage, so the 3 s fades of the screen
                // groups finish before the screen is switched and disposed.
                Action action = new Action() {
                    @Override
                    public boolean act(float delta) {
                        gameScreen.MY_GAME.setScreen(new TrialCompleteScreen(gameScreen.MY_GAME));
                        gameScreen.dispose();
                        return true;
                    }
                };

                gameScreen.centerGroup.addAction(Actions.fadeOut(3.0f));
                gameScreen.topMenuGroup.addAction(Actions.fadeOut(3.0f));
                gameScreen.bottomMenuGroup.addAction(Actions.fadeOut(3.0f));
                triggerButtonPathMapActor.addAction(Actions.fadeOut(0.7f));

                gameScreen.stage.addAction(Actions.delay(3.0f, action));
                return;
            }

            if (Utils.isLastLevel(this.levelId)) {
                // Four cinematic destinations are placed diagonally from the real one at (x + i +
                // 1, y + 2(i + 1)). For i = 0 that is (x + 1, y + 2), and for i = 3 it is (x + 4,
                // y + 8). Each cinematic orb starts on the primary orb's start cell with its orb
                // type.
                for (int i = 0; i < 4; i++) {
                    cinematicDestinations.add(new Destination(
                            "cinematicDestination" + i,
                            destination.getStartingGridPos().x + i + 1,
                            destination.getStartingGridPos().y + (i + 1) * 2,
                            assets,
                            defaultAtlas));
                    cinematicDestinations.peek().setGameScreen(gameScreen);

                    cinematicOrbs.add(new Orb(
                            "cinematicOrb" + i,
                            orbPrimary.getStartingGridPos().x,
                            orbPrimary.getStartingGridPos().y,
                            orbPrimary.getOrbType(),
                            assets,
                            defaultAtlas));
                    cinematicOrbs.peek().setGameScreen(gameScreen);

                    cinematicParticleExplosions.add(new ParticleEffect(
                            assets.manager.get(Assets.ORB_EXPLOSION_PARTICLE_EFFECT))
                    );
                }

                // Each orb and destination pair appears 3.5 s after the previous one, at 0, 3.5, 7
                // and 10.5 s. Each is registered in allObjects so refreshColors reaches it, and
                // the orb is also added to movableObjects.
                for (int i = 0; i < cinematicOrbs.size; i++) {
                    final int it = i;
                    addAction(Actions.sequence(
                            Actions.delay(i * 3.5f),
                            Actions.run(() -> {
                                allObjects.add(cinematicDestinations.get(it));
                                addActor(cinematicDestinations.get(it));
                                cinematicDestinations.get(it).popIn(0.4f);
                                allObjects.add(cinematicOrbs.get(it));
                                movableObjects.add(cinematicOrbs.get(it));
                                addActor(cinematicOrbs.get(it));
                                cinematicOrbs.get(it).popIn(0.70000005f);

                                // Built as a SequenceAction: 1 s apart, the orb moves right once,
                                // then up and right once for each index from it down to 0. Orb 0
                                // makes 3 moves and orb 3 makes 9.
                                ParallelAction seq = new SequenceAction();
                                // With four orbs, index 3 is also the last one, so the 77C
                                // tutorial stage starts as the last orb appears.
                                if (it == 3) {
                                    seq.addAction(Actions.run(() -> gameScreen.getTutorial().
                                            setConditionMet(Tutorial.LevelCondition.LEVEL_77C, true)));
                                }
                                seq.addAction(Actions.delay(1f));
                                seq.addAction(Actions.run(() -> cinematicOrbs.get(it).startMoving(Direction.RIGHT)));

                                for (int pair = it; pair >= 0; pair--) {
                                    seq.addAction(Actions.delay(1f));
                                    seq.addAction(Actions.run(() -> cinematicOrbs.get(it).startMoving(Direction.UP)));
                                    seq.addAction(Actions.delay(1f));
                                    seq.addAction(Actions.run(() -> cinematicOrbs.get(it).startMoving(Direction.RIGHT)));
                                }

                                // Once the last orb's moves finish, input and the time travel
                                // button are given back and the button is highlighted.
                                // executeTimeTravel then turns the next press into the ending.
                                if (it == cinematicOrbs.size - 1) {
                                    seq.addAction(Actions.delay(1f));
                                    seq.addAction(Actions.run(() -> {
                                        gameScreen.getTutorial().setConditionMet(Tutorial.LevelCondition.LEVEL_77D, true);
                                        gameScreen.enableInputs();
                                        gameScreen.enableTimeTravelButton();
                                        gameScreen.getTimeTravelButton().highlight();
                                    }));
                                }

                                cinematicOrbs.get(it).addAction(seq);
                            })
                    ));
                }
                return;
            }

            // Show next level if its purchased or not a locked level
            String nextLevel = Utils.getNextLevel(this.levelId);
            // If the next level is playable, it loads with a fade-in and input is restored.
            // Otherwise the player is sent to that level's pack screen.
            if (!Utils.isLevelRequirePurchase(nextLevel, gameScreen.MY_GAME.preferences)) {
                nextLevel(true);
                gameScreen.enableInputs();
                gameScreen.refreshTopMenu();

                return;
            }

            // The next level is not purchased yet, go to the level screen of its pack.
            gameScreen.transitionToLevelScreen(Utils.getPackFromLevelFileName(nextLevel));
        }));

        addAction(moveAndTimeTravelSequence);
    }

    protected void notifyLastLevelDestinationReached() {
        // On reaching the final destination, the music fades over 4 s. The ticking loop starts
        // only after the button has finished turning to clockwise, and the 10000 s fast spin keeps
        // it spinning until executeTimeTravel stops it.
        gameScreen.MY_GAME.fadeOutMusic(4.0f);
        gameScreen.getTimeTravelButton().displayWithoutCount(true);
        gameScreen.getTimeTravelButton().setRotationDirection(Rotation.CLOCKWISE, true, Actions.run(() -> {
            gameScreen.getTimeTravelButton().rotateFastFor(10000f);

            if (!Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                // Ticking plays at 0.6 of the product of the game sound volume and the sound
                // setting.
                clockTickingId = clockTicking.loop(MyGame.SOUND_VOLUME * gameScreen.MY_GAME.preferences.getSoundOn() * 0.6f);
            } else {
                // On iOS the loop starts silent. The timer runs immediately, then every 0.2 s for
                // ten repeats, so ten steps of 0.1 bring it to full volume in about two seconds.
                // The guard and the cap at 1 keep any extra run from going past full.
                clockTickingId = clockTicking.loop(0f);
                volumePercent = 0f;

                // Fade the ticking in step by step
                Timer timer = new Timer();
                timer.scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        if (volumePercent < 1f) {
                            volumePercent = Utils.min(1f, volumePercent + 0.1f);
                            clockTicking.setVolume(clockTickingId, MyGame.SOUND_VOLUME * gameScreen.MY_GAME.preferences.getSoundOn() * 0.6f * volumePercent);
                        }
                    }
                }, 0f, 0.2f, 10);
            }
        }));
    }

    private void startLastLevelExplosionSequence() {
        // The cinematic exits run from the last orb back to the first, 1.2 s apart from 0.5 s.
        // With four orbs, indexes 3, 2, 1 and 0 exit at 0.5, 1.7, 2.9 and 4.1 s.
        for (int i = cinematicOrbs.size - 1; i >= 0; i--) {
            final int it = i;
            cinematicOrbs.get(i).addAction(Actions.sequence(
                    Actions.delay(0.5f + 1.2f * (cinematicOrbs.size - 1 - i)),
                    Actions.run(() -> {
                        cinematicOrbs.get(it).executeExitReachedAnimation(cinematicDestinations.get(it));
                        cinematicDestinations.get(it).executeExitReachedAnimation();
                    })
            ));
        }

        // The primary orb exits one step after the cinematic ones, at 5.3 s with four orbs or 0.5
        // s with none, and the music fades back in then.
        orbPrimary.addAction(Actions.sequence(
                Actions.delay(0.5f + 1.2f * cinematicOrbs.size),
                Actions.run(() -> {
                    orbPrimary.executeExitReachedAnimation(destination);
                    destination.executeExitReachedAnimation();
                    gameScreen.MY_GAME.fadeInMusic(2.0f);
                })
        ));

        // The screen fade starts 2 s after the primary exit, at 8.5 s with four orbs.
        // GameCompleteScreen replaces this screen 3 s later, once the groups have faded.
        addAction(Actions.sequence(
                Actions.delay(0.5f + 1.2f * (cinematicOrbs.size + 1) + 2.0f),
                Actions.run(() -> {
                    Action action = new Action() {
                        @Override
                        public boolean act(float delta) {
                            gameScreen.MY_GAME.setScreen(new GameCompleteScreen(gameScreen.MY_GAME));
                            gameScreen.dispose();
                            return true;
                        }
                    };

                    gameScreen.centerGroup.addAction(Actions.fadeOut(3.0f));
                    gameScreen.topMenuGroup.addAction(Actions.fadeOut(3.0f));
                    gameScreen.bottomMenuGroup.addAction(Actions.fadeOut(3.0f));
                    triggerButtonPathMapActor.addAction(Actions.fadeOut(3.0f));

                    gameScreen.stage.addAction(Actions.delay(3.0f, action));
                })
        ));
    }

    /** Notifies all tiles and entities to refresh their colours if needed. */
    public void refreshColors() {
        // Goes through both the tiles and every entity in allObjects, including any cinematic
        // objects already added.
        for (Tile tile : tiles) {
            tile.refreshColor();
        }
        for (AbstractBaseActiveEntity activeEntity : allObjects) {
            activeEntity.refreshColor();
        }
    }

    /** Shows or hides the grid on all tiles according to the "showGrid" preference. */
    public void updateGrid() {
        // The preference is read once per call and applied to every tile.
        boolean draw = gameScreen.MY_GAME.preferences.isShowGrid();
        for (Tile tile : tiles) {
            tile.updateGrid(draw);
        }
    }

    private void updateTutorial() {
        // Runs every frame from act. The text is cleared while no level is loaded, and after
        // completion on any level but the last, whose staged text must continue through the
        // cinematic.
        if ((isLevelComplete() && !Utils.isLastLevel(this.levelId)) || !isLevelLoaded()) {
            gameScreen.getTutorial().setText("", false);

            return;
        }

        switch (getLevelId()) {
            // Levels with two texts show the first until a condition is met, then the second. Some
            // texts have a desktop variant, chosen by application type.
            case "1-1":
                if (!gameScreen.getTutorial().getConditionMet(Tutorial.LevelCondition.LEVEL_1)) {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(Gdx.app.getType().equals(Application.ApplicationType.Desktop) ? MyBundle.TUTORIAL_1A_DESKTOP.value : MyBundle.TUTORIAL_1A.value), false);

                    // The condition takes the current started flag, so the second text appears
                    // once the level has started.
                    gameScreen.getTutorial().setConditionMet(Tutorial.LevelCondition.LEVEL_1, isLevelStarted);
                } else {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(Gdx.app.getType().equals(Application.ApplicationType.Desktop) ? MyBundle.TUTORIAL_1B_DESKTOP.value : MyBundle.TUTORIAL_1B.value), false);
                }
                break;
            case "1-2":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_2.value), false);
                break;
            case "1-3":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(Gdx.app.getType().equals(Application.ApplicationType.Desktop) ? MyBundle.TUTORIAL_3_DESKTOP.value : MyBundle.TUTORIAL_3.value), false);
                break;
            case "1-4":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_4.value), false);
                break;
            case "1-5":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_5.value), false);
                break;
            case "1-6":
                if (!gameScreen.getTutorial().getConditionMet(Tutorial.LevelCondition.LEVEL_6)) {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(Gdx.app.getType().equals(Application.ApplicationType.Desktop) ? MyBundle.TUTORIAL_6A_DESKTOP.value : MyBundle.TUTORIAL_6A.value), false);
                    // The level 1-6 stage advances after the first time travel, which also lifts
                    // the movement lock in processInput.
                    gameScreen.getTutorial().setConditionMet(Tutorial.LevelCondition.LEVEL_6, timeTravelCount > 0);
                } else {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_6B.value), false);
                }
                break;
            case "1-7":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_7.value), false);
                break;
            case "1-8":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_8.value), false);
                break;
            case "1-10":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_10.value), false);
                break;
            case "1-11":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_11.value), false);
                break;
            case "1-12":
                if (!gameScreen.getTutorial().getConditionMet(Tutorial.LevelCondition.LEVEL_12)) {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_12A.value), false);

                    // Only the first trigger button is checked. The stage advances once a ghost,
                    // not an orb, is among the objects on it.
                    Array<TriggerButton> triggerButtons = getObjects(TriggerButton.class);
                    if (triggerButtons.notEmpty()) {
                        TriggerButton triggerButton = triggerButtons.first();
                        for (AbstractBaseActiveEntity enteredObject : triggerButton.getObjectsEntered()) {
                            if (enteredObject instanceof OrbGhost) {
                                gameScreen.getTutorial().setConditionMet(Tutorial.LevelCondition.LEVEL_12, true);
                            }
                        }
                    }
                } else {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_12B.value), false);
                }
                break;
            case "1-14":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_14.value), false);
                break;
            case "1-16":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_16.value), false);
                break;
            case "1-19":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_19.value), false);
                break;
            case "1-21":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_21.value), false);
                break;
            case "1-24":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_24.value), false);
                break;
            case "1-26":
                if (!gameScreen.getTutorial().getConditionMet(Tutorial.LevelCondition.LEVEL_26)) {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_26A.value), false);
                    // Advances once the primary orb's column is right of its start column.
                    if (orbPrimary.getGridPos().x > orbPrimary.getStartingGridPos().x) {
                        gameScreen.getTutorial().setConditionMet(Tutorial.LevelCondition.LEVEL_26, true);
                    }
                } else {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_26B.value), false);
                }
                break;
            case "1-27":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_27.value), false);
                break;
            case "1-29":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_29.value), false);
                break;
            case "1-32":
                if (!gameScreen.getTutorial().getConditionMet(Tutorial.LevelCondition.LEVEL_32)) {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_32A.value), false);
                    // Advances once the primary orb's column is at or left of the destination's
                    // column.
                    if (orbPrimary.getGridPos().x <= destination.getGridPos().x) {
                        gameScreen.getTutorial().setConditionMet(Tutorial.LevelCondition.LEVEL_32, true);
                    }
                } else {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_32B.value), false);
                }
                break;
            case "1-35":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_35.value), false);
                break;
            case "1-37":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_37.value), false);
                break;
            case "1-40":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_40.value), false);
                break;
            case "1-44":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_44.value), false);
                break;
            case "1-45":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_45.value), false);
                break;
            case "1-47":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_47.value), false);
                break;
            case "1-49":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_49.value), false);
                break;
            case "1-50":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_50.value), false);
                break;
            case "1-52":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_52.value), false);
                break;
            case "1-56":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_56.value), false);
                break;
            case "1-57":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_57.value), false);
                break;
            case "1-60":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_60.value), false);
                break;
            case "1-61":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_61.value), false);
                break;
            case "1-64":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_64.value), false);
                break;
            case "1-70":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_70.value), false);
                break;
            case "1-71":
                gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_71.value), false);
                break;
            case "1-77":
                // The 1-77 stages are checked from the latest back to the first. Stage B is set
                // here when the level completes, C and D by the cinematic in
                // executeLevelCompleteSequence, and E by executeTimeTravel; E clears the text.
                if (gameScreen.getTutorial().getConditionMet(Tutorial.LevelCondition.LEVEL_77E)) {
                    gameScreen.getTutorial().setText("", false);
                } else if (gameScreen.getTutorial().getConditionMet(Tutorial.LevelCondition.LEVEL_77D)) {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_77D.value), false);
                } else if (gameScreen.getTutorial().getConditionMet(Tutorial.LevelCondition.LEVEL_77C)) {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_77C.value), false);
                } else if (gameScreen.getTutorial().getConditionMet(Tutorial.LevelCondition.LEVEL_77B)) {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_77B.value), false);
                } else {
                    gameScreen.getTutorial().setText(MyGame.myBundle.get(MyBundle.TUTORIAL_77A.value), false);
                    if (isLevelComplete()) {
                        gameScreen.getTutorial().setConditionMet(Tutorial.LevelCondition.LEVEL_77B, true);
                    }
                }
                break;
            default:
                gameScreen.getTutorial().setText("", false);
                break;
        }
    }

    private void drawPeExplosion(Batch batch, float parentAlpha) {
        // The frame time comes from Gdx.graphics rather than the act delta. The shared effect and
        // each cinematic copy are updated and drawn every frame, even when idle.
        peLevelCompleteExplosion.update(Gdx.graphics.getDeltaTime());
        peLevelCompleteExplosion.draw(batch);

        for (ParticleEffect particleEffect : cinematicParticleExplosions) {
            particleEffect.update(Gdx.graphics.getDeltaTime());
            particleEffect.draw(batch);
        }
    }

    public GameScreen getGameScreen() {
        return gameScreen;
    }

    @Override
    public boolean startLevel() {
        // When the base start fails, the time travel button starts rotating again.
        boolean started = super.startLevel();
        if (!started) {
            gameScreen.getTimeTravelButton().resumeRotating();
        }
        return started;
    }

    @Override
    public void clear() {
        super.clear();
        // Clearing also resets tutorial conditions, drops the cinematic actors and their
        // explosions, stops the ticking loop and fades the music back in.
        gameScreen.getTutorial().resetConditions();
        cinematicOrbs.clear();
        cinematicDestinations.clear();
        cinematicParticleExplosions.clear();
        // Stopping the ticking and fading the music in undoes what
        // notifyLastLevelDestinationReached set up, in case the level is left mid-ending.
        clockTicking.stop();
        gameScreen.MY_GAME.fadeInMusic(2.0f);
    }

    @Override
    public void act(float delta) {
        // The timer runs on isLevelLoaded alone, so time keeps counting before the first move and
        // after completion until another level loads.
        super.act(delta);
        updateTutorial();
        if (isLevelLoaded) {
            timeToComplete += delta;
        }

        if (isLevelStarted) {
            // After the last level is complete, the button is left as the cinematic and
            // executeTimeTravel set it. Otherwise it is enabled only while idle, unfinished and
            // with at least one recorded move to rewind.
            if (Utils.isLastLevel(this.levelId) && isLevelComplete()) {
                // After the last level is complete the time travel button state is left untouched.
            } else if (!isInputProcessing() && !isLevelComplete() && !moveSequenceController.getLatestMoveSequence().getSequenceElements().isEmpty()) {
                gameScreen.enableTimeTravelButton();
            } else {
                gameScreen.disableTimeTravelButton();
            }
        } else {
            gameScreen.disableTimeTravelButton();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The explosions are drawn after the level, so they appear on top of the tiles and
        // entities.
        super.draw(batch, parentAlpha);
        drawPeExplosion(batch, parentAlpha);
    }
}
