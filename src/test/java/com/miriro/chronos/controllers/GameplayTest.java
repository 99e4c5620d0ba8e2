/*
 * Plays the desktop game headless through GameHarness and checks gameplay rules and screen
 * behaviour by pressing keys, tapping actors and reading grid positions, counters, preferences and
 * actor state. open builds a fresh harness and shows a level; start then presses a key to bring in
 * the orb; move presses a key and waits in settle until the level is idle. h, screen and level are
 * replaced on every open and show, so actors saved from an earlier screen refer to that old
 * screen.
 */
package com.miriro.chronos.controllers;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.chronos.DesktopLauncher;
import com.miriro.chronos.GameHarness;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.components.PlayerLevelState;
import com.miriro.chronos.customButtons.TimeTravelButton;
import com.miriro.chronos.desktop.DesktopAdsServices;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.desktop.DesktopFirebaseServices;
import com.miriro.chronos.desktop.DesktopPlatformServices;
import com.miriro.chronos.models.OrbGhost;
import com.miriro.chronos.models.TriggerBlock;
import com.miriro.chronos.models.TriggerButton;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.screens.GameScreen;
import com.miriro.chronos.utils.GameplaySettings;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.listeners.ApplicationServices;
import com.miriro.chronos.utils.services.PlatformServices.AchievementName;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static com.badlogic.gdx.Application.ApplicationType.Android;
import static com.badlogic.gdx.Application.ApplicationType.Desktop;
import static org.junit.Assert.*;

public class GameplayTest {
    private GameHarness h;
    private GameScreen screen;
    /**
     * The controller of the most recently shown screen; show replaces it.
     */
    private GameLevelController level;

    private void open(MyGame game, String levelId) {
        h = new GameHarness(game, Desktop);
        show(levelId);
    }

    /**
     * Replaces the current screen and gives it two paced seconds before the test continues.
     */
    private void show(String levelId) {
        screen = new GameScreen(h.game, levelId, false);
        h.game.setScreen(screen);
        level = screen.getGameLevelController();
        h.seconds(2f);
    }

    /**
     * The first key press only starts the level; as the first test shows, the orb takes 0.8 s to
     * become fully opaque.
     */
    private void start(String levelId) {
        open(DesktopLauncher.createGame(), levelId);
        h.press(Keys.RIGHT);
        h.seconds(0.8f);
        assertTrue(level.isLevelStarted);
    }

    private void move(int key) {
        h.press(key);
        settle();
    }

    /**
     * The do-while always waits at least one 0.3 s step, even if the press has not started
     * processing yet, and then loops until input handling and time travel are both done; the extra
     * 0.3 s at the end lets the last movement finish.
     */
    private void settle() {
        do h.seconds(0.3f); while (level.isInputProcessing() || level.isTimeTraveling());
        h.seconds(0.3f);
    }

    private static void assertAt(int x, int y, AbstractBaseActiveEntity entity) {
        assertEquals(new GridPoint2(x, y), entity.getGridPos());
    }

    /**
     * Looks up the field only among those declared by the owner's own runtime class, so a field
     * from a superclass cannot be found and causes an AssertionError.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aKeyPopsTheOrbInAndItSlidesUntilABorderOrSpikeStopsIt() {
        open(DesktopLauncher.createGame(), "9-9");
        // Before the first key press the orb is fully transparent.
        assertEquals(0f, level.orbPrimary.getColor().a, 0f);
        h.press(Keys.D);
        h.seconds(0.8f);
        assertEquals(1f, level.orbPrimary.getColor().a, 0f);
        assertAt(1, 1, level.orbPrimary);

        move(Keys.RIGHT);
        // A key moves the orb until something stops it, so a single RIGHT press covers two cells,
        // from x 1 to x 3.
        assertAt(3, 1, level.orbPrimary);
        move(Keys.A);
        assertAt(1, 1, level.orbPrimary);
        move(Keys.RIGHT);
        assertTrue(level.orbPrimary.isAlive());

        h.press(Keys.W);
        // Waits up to 60 frames, one second, for the orb to slide up onto the spike and die.
        for (int i = 0; i < 60 && level.orbPrimary.isAlive(); i++) h.frames(1);
        assertFalse(level.orbPrimary.isAlive());
        // The death is counted in the preferences straight away.
        assertEquals(1, h.game.preferences.getSpikeDeathCount());
        // The death shakes the camera off its centre.
        h.frames(2);
        // Two frames after the death, the camera's x is no longer half the viewport width.
        assertNotEquals(h.game.camera.viewportWidth / 2, h.game.camera.position.x, 0.01f);
    }

    @Test
    public void onATouchScreenATapOnTheBoardStartsTheLevelAndAFlingMovesTheOrb() {
        // With the Android type, the board starts the level on a tap, not on a key.
        h = new GameHarness(DesktopLauncher.createGame(), Android);
        show("9-18");
        h.tap(screen.centerGroup);
        h.seconds(0.8f);
        assertTrue(level.isLevelStarted);

        int x = GameHarness.WIDTH / 2, y = GameHarness.HEIGHT / 2;
        h.input().touchDown(x, y, 0, 0);
        h.frames(2);
        // A 150-pixel horizontal drag between touch down and touch up is read as a fling to the
        // right.
        h.input().touchDragged(x + 150, y, 0);
        h.input().touchUp(x + 150, y, 0, 0);
        do h.seconds(0.3f); while (level.isInputProcessing());
        assertAt(4, 1, level.orbPrimary);
    }

    @Test
    public void portalsTeleportAndATapSelectsTheSecondOrb() {
        start("9-13");
        move(Keys.RIGHT);
        assertAt(5, 3, level.orbPrimary);

        // After the tap the keys move the second orb and leave the primary one in place.
        h.tap(level.orbSecondary);
        move(Keys.RIGHT);
        assertAt(2, 2, level.orbSecondary);
        assertAt(5, 3, level.orbPrimary);
    }

    @Test
    public void aTriggerButtonOpensItsBlockWhileSomethingStandsOnIt() {
        start("9-15");
        TriggerBlock block = level.getObjects(TriggerBlock.class).first();
        // The three null arguments leave only the orb to decide whether the block stops it.
        assertTrue(block.isBlocking(null, level.orbPrimary, null));

        move(Keys.RIGHT);
        assertTrue(level.getObjects(TriggerButton.class).first().isPressed());
        assertFalse(block.isBlocking(null, level.orbPrimary, null));

        // Moving the orb off the button makes the block stop it again.
        move(Keys.LEFT);
        assertTrue(block.isBlocking(null, level.orbPrimary, null));
    }

    @Test
    public void filtersStopOnlyTheirKind() {
        start("9-17");
        move(Keys.RIGHT);
        assertAt(3, 1, level.orbPrimary);

        // SPACE time travels: the orb returns, and a ghost replays the earlier RIGHT move.
        move(Keys.SPACE);
        move(Keys.RIGHT);
        // The orb stops at x 3 again, while the ghost is held at x 1, so each filter stops only
        // its own kind.
        assertAt(3, 1, level.orbPrimary);
        assertAt(1, 1, level.getObjects(OrbGhost.class).first());
    }

    @Test
    public void timeTravelSpendsItsCountAndAGhostRepeatsTheMoves() {
        start("9-18");
        move(Keys.RIGHT);
        h.press(Keys.SPACE);
        // On its way back the orb's cell follows it.
        h.seconds(0.2f);
        // Partway through the return, the grid cell comes from the floor of the orb's centre x
        // divided by CELL_SIZE: a centre at 2.5 cells gives cell 2.
        assertAt(MathUtils.floor(level.orbPrimary.getX(Align.center) / GameplaySettings.CELL_SIZE), 1, level.orbPrimary);
        settle();
        // This level allows one time travel; the counter counts travels used, and the button's
        // label shows how many are left.
        assertEquals(1, level.getTimeTravelCount());
        assertAt(1, 1, level.orbPrimary);
        OrbGhost ghost = level.getObjects(OrbGhost.class).first();
        assertAt(4, 1, ghost);
        Label count = (Label) screen.getTimeTravelButton().getChildren().select(a -> a instanceof Label).iterator().next();
        assertEquals("0", count.getText().toString());

        // The ghost now blocks the end of the row, and no time travel is left.
        move(Keys.RIGHT);
        assertAt(3, 1, level.orbPrimary);
        // Without any travel left, SPACE leaves the count at 1, adds no second ghost and does not
        // move the orb.
        move(Keys.SPACE);
        assertEquals(1, level.getTimeTravelCount());
        assertEquals(1, level.getObjects(OrbGhost.class).size);
        assertAt(3, 1, level.orbPrimary);
    }

    @Test
    public void theTimeTravelButtonStaysHiddenOnALayoutRefreshTakesTheMouseFromOutsideAndStopsItsPulse() {
        open(DesktopLauncher.createGame(), "1-1");
        screen.onRefreshLayout();
        h.frames(1);
        // On a level with no time travel, a layout refresh leaves the button fully transparent.
        assertEquals(0f, screen.getTimeTravelButton().getColor().a, 0f);

        start("9-18");
        move(Keys.RIGHT);
        TimeTravelButton button = screen.getTimeTravelButton();
        Vector2 point = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
        point = screen.stage.stageToScreenCoordinates(point);
        // The pointer moves onto the button from outside, so the button gets the hover.
        h.input().mouseMoved((int) point.x, (int) point.y);

        // A single flash during the pulse leaves the pulse to removeHighlight.
        button.highlight();
        button.highlightOnce();
        button.removeHighlight();
        h.frames(1);
        // After removeHighlight, no repeating pulse action remains on the button.
        for (Action action : button.getActions()) assertFalse(action instanceof RepeatAction);
    }

    @Test
    public void completingALevelStoresItsBestsPushesAchievementsAndFadesInTheNext() {
        Map<AchievementName, Integer> steps = new HashMap<>();
        // Wraps the desktop platform services so that each step count the game pushes is recorded
        // in steps.
        open(new MyGame(new DesktopAdsServices(), new DesktopPlatformServices() {
            @Override
            public void setStepsAchievement(AchievementName name, int count) {
                steps.put(name, count);
            }
        }, new DesktopFirebaseServices(), new ApplicationServices() {}), "1-1");
        h.press(Keys.RIGHT);
        h.seconds(0.8f);
        move(Keys.RIGHT);

        // The stored level states are a string, parsed back here to check the best time travel
        // count.
        ArrayMap<String, PlayerLevelState> states = Utils.playerLevelStatesFromString(h.game.preferences.getPlayerLevelStates());
        assertEquals(PlayerLevelState.State.COMPLETELY_SOLVED, states.get("1-1").getState());
        assertEquals(0, states.get("1-1").getPersonalBestTimeTravelCount());
        assertEquals("1-2", h.game.preferences.getLastPlayedLevel());
        // Finishing the level pushes the achievement's step count, here 1.
        assertEquals(Integer.valueOf(1), steps.get(AchievementName.THE_END));

        // The game fades into the next level by itself, and five seconds are enough for it to
        // load.
        h.seconds(5f);
        assertEquals("1-2", level.getLevelId());
        assertTrue(level.isLevelLoaded());
    }

    @Test
    public void restartTheArrowsAndTheBottomMenuLock() {
        start("1-2");
        GridPoint2 startPos = new GridPoint2(level.orbPrimary.getGridPos());
        move(Keys.RIGHT);
        assertNotEquals(startPos, level.orbPrimary.getGridPos());
        h.press(Keys.R);
        h.seconds(2f);
        // The restart returns the level to its unstarted state with the orb back at its start
        // cell.
        assertFalse(level.isLevelStarted);
        assertEquals(startPos, level.orbPrimary.getGridPos());

        // The arrows step through the levels; the first level hides its left arrow.
        Actor leftArrow = field(screen, "leftArrow"), rightArrow = field(screen, "rightArrow");
        h.tap(leftArrow);
        h.seconds(2f);
        assertEquals("1-1", level.getLevelId());
        assertEquals(0f, leftArrow.getColor().a, 0f);
        h.tap(rightArrow);
        h.seconds(2f);
        assertEquals("1-2", level.getLevelId());

        // The menu opens from its arrow, restarts from its button and closes itself after four
        // seconds unless it is locked.
        h.press(Keys.RIGHT);
        h.seconds(0.8f);
        move(Keys.RIGHT);
        Actor menu = field(screen, "menuButtonsTable");
        h.tap(field(screen, "bottomMenuArrow"));
        h.seconds(1f);
        // A menu y of 0 means the menu is fully open.
        assertEquals(0f, menu.getY(), 0f);
        h.tap(field(screen, "restartButton"));
        h.seconds(2f);
        assertEquals(startPos, level.orbPrimary.getGridPos());
        h.seconds(3f);
        // Six seconds after opening, past the four-second limit, the unlocked menu has slid below
        // the screen.
        assertTrue(menu.getY() < 0);

        h.tap(field(screen, "bottomMenuArrow"));
        h.seconds(1f);
        h.tap(field(screen, "bottomMenuLockButton"));
        h.seconds(5f);
        assertEquals(0f, menu.getY(), 0f);
        // The lock is saved in the preferences, so the next screen shown opens with the menu
        // already up.
        assertTrue(h.game.preferences.isGameScreenBottomMenuLocked());
        show("1-1");
        assertEquals(0f, ((Actor) field(screen, "menuButtonsTable")).getY(), 0f);
    }

    @Test
    public void tutorialTextsFollowTheLevelAndThePlatform() {
        open(DesktopLauncher.createGame(), "1-1");
        h.seconds(0.5f);
        assertEquals(MyGame.myBundle.get(MyBundle.TUTORIAL_1A_DESKTOP.value), screen.getTutorial().getText().toString());
        h.press(Keys.RIGHT);
        h.seconds(1.5f);
        assertEquals(MyGame.myBundle.get(MyBundle.TUTORIAL_1B_DESKTOP.value), screen.getTutorial().getText().toString());

        // A new harness of the Android type shows the touch tutorial text instead of the desktop
        // one.
        h = new GameHarness(DesktopLauncher.createGame(), com.badlogic.gdx.Application.ApplicationType.Android);
        show("1-1");
        h.seconds(0.5f);
        assertEquals(MyGame.myBundle.get(MyBundle.TUTORIAL_1A.value), screen.getTutorial().getText().toString());
    }
}
