/*
 * Checks that each stored level solution still wins its level, with one test instance per level
 * and platform. solutions() reads a level id and a move string from each line of
 * level-solutions.txt; the constructor splits the moves, and solutionFinishesTheLevel replays them
 * by key presses on a harness for that platform. The static HARNESS array holds one harness per
 * platform type, and every instance of that type reuses it. Each wait goes through until, which
 * runs frames until a condition holds or a frame limit is reached.
 */
package com.miriro.chronos.controllers;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonReader;
import com.miriro.chronos.DesktopLauncher;
import com.miriro.chronos.GameHarness;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.library.Tutorial;
import com.miriro.chronos.models.Destination;
import com.miriro.chronos.models.Orb;
import com.miriro.chronos.models.OrbGhost;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.screens.GameCompleteScreen;
import com.miriro.chronos.screens.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

/**
 * Every level loads through the game screen, as the splash joins it, and is finished by the
 * solution in level-solutions.txt (U/D/L/R moves, T a time travel) played with the arrow keys and
 * SPACE. Before each move after a time travel the ghosts are left to finish. Levels with a
 * desktopRotate are played on the desktop, rotated, and on Android as written. -Dlevels=REGEX
 * picks levels.
 */
@RunWith(Parameterized.class)
public class LevelSolutionsTest {
    /**
     * Slot 0 is the desktop harness and slot 1 the Android one. Each is created on the first test
     * of its type and then reused, so later levels replace the screen of a running game. It must
     * be static because JUnit makes a fresh instance for every parameter row.
     */
    private static final GameHarness[] HARNESS = new GameHarness[2];
    private final String level;
    private final ApplicationType type;
    private final String[] moves;

    public LevelSolutionsTest(String level, ApplicationType type, String moves) {
        this.level = level;
        this.type = type;
        // The move text still starts with the space that followed the level id; trim removes it
        // before splitting, so " U T R" becomes ["U", "T", "R"].
        this.moves = moves.trim().split(" ");
    }

    @Parameters(name = "{0} {1}")
    public static List<Object[]> solutions() throws Exception {
        // Desktop rows are collected first and Android rows are appended at the end, so all
        // desktop runs share slot 0 before the Android harness is built.
        List<Object[]> desktop = new ArrayList<>(), android = new ArrayList<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(LevelSolutionsTest.class.getResourceAsStream("/level-solutions.txt")));
        for (String line; (line = in.readLine()) != null; ) {
            // The level id is the text before the first space, so every line must hold an id, a
            // space and then the moves.
            String level = line.substring(0, line.indexOf(' '));
            // String.matches needs the whole id to match, and the default ".*" keeps every level.
            if (!level.matches(System.getProperty("levels", ".*"))) continue;
            desktop.add(new Object[]{level, ApplicationType.Desktop, line.substring(level.length())});
            // Each selected level's JSON is read here to decide whether it also gets an Android
            // row.
            if (rotation(level) != null) android.add(new Object[]{level, ApplicationType.Android, line.substring(level.length())});
        }
        // The count check runs only when no filter is given, since a filter is meant to drop
        // levels.
        if (System.getProperty("levels") == null) assertEquals(77, desktop.size());
        desktop.addAll(android);
        return desktop;
    }

    private static String rotation(String level) {
        // Yields null when the level JSON has no desktopRotate key.
        return new JsonReader().parse(LevelSolutionsTest.class.getResourceAsStream("/levels/" + level + ".json")).getString("desktopRotate", null);
    }

    @Test
    public void solutionFinishesTheLevel() {
        // Selects the HARNESS slot by platform.
        int slot = type == ApplicationType.Desktop ? 0 : 1;
        if (HARNESS[slot] == null) HARNESS[slot] = new GameHarness(DesktopLauncher.createGame(), type);
        GameHarness h = HARNESS[slot];
        Screen old = h.game.getScreen();
        GameScreen screen = new GameScreen(h.game, level, true);
        h.game.setScreen(screen);
        // The previous screen is disposed only after the new one is set, so the game is never left
        // holding a disposed screen.
        old.dispose();
        GameLevelController c = screen.getGameLevelController();
        until(h, () -> c.isLevelLoaded() && Gdx.input.getInputProcessor() != null, 600);
        // This first UP press starts the level; the wait after it allows up to 300 frames for the
        // start and for input handling to go idle.
        h.press(Keys.UP);
        until(h, () -> c.isLevelStarted && !c.isInputProcessing(), 300);
        // On Android rotate stays null, so the moves are pressed exactly as written.
        String rotate = type == ApplicationType.Desktop ? rotation(level) : null;
        for (String move : moves) {
            if (move.equals("T")) {
                until(h, () -> !screen.getTimeTravelButton().isDisabled(), 120);
                h.press(Keys.SPACE);
                // A travel may take many frames while the ghosts replay, hence the 3000-frame
                // limit; the wait also needs settled, so no ghost is still moving when the next
                // move is pressed.
                until(h, () -> !c.isTimeTraveling() && settled(c), 3000);
            } else {
                // Maps a letter to its direction by position, for example "L" is index 2 in "UDLR"
                // and becomes LEFT.
                Direction d = Direction.valueOf(new String[]{"UP", "DOWN", "LEFT", "RIGHT"}["UDLR".indexOf(move)]);
                d = "CW".equals(rotate) ? d.getNextClockwise() : "COUNTER_CW".equals(rotate) ? d.getNextCounterClockwise() : d;
                // The key is picked by the direction's ordinal, so this relies on Direction
                // declaring UP, DOWN, LEFT and RIGHT first, in that order.
                h.press(new int[]{Keys.UP, Keys.DOWN, Keys.LEFT, Keys.RIGHT}[d.ordinal()]);
                until(h, () -> !c.isInputProcessing(), 300);
            }
            // Six more frames run after every move or travel before the next one is pressed.
            h.framesUnpaced(6);
        }
        until(h, c::isLevelComplete, 60);
        assertTrue(level + " is not finished", c.isLevelComplete());
        // The level's own tutorial step, and the scenic-route (1-7) and brute-force (1-56) marks.
        for (Tutorial.LevelCondition condition : Tutorial.LevelCondition.values()) {
            // The step is matched by name from the text after the two-character prefix, for
            // example "1-12" checks LEVEL_12; a level with no such constant asserts nothing here.
            if (condition.name().equals("LEVEL_" + level.substring(2))) assertTrue(level, screen.getTutorial().getConditionMet(condition));
        }
        // Written as an implication, so it only constrains level 1-7.
        assertTrue(!level.equals("1-7") || h.game.preferences.getScenicRouteAchieved());
        assertTrue(!level.equals("1-56") || h.game.preferences.getBruteForceAchieved());
        if (level.equals("1-77")) {
            // After the last level the game runs a cinematic; this waits until input is reattached
            // before checking where the cinematic orbs stopped.
            until(h, () -> Gdx.input.getInputProcessor() != null, 3000);
            for (int i = 0; i < 4; i++) {
                // Each of the four cinematic orbs must stand on the grid cell of the destination
                // with the same index.
                assertEquals(find(c, "cinematicDestination" + i).getGridPos(), find(c, "cinematicOrb" + i).getGridPos());
            }
            assertTrue(screen.getTutorial().getConditionMet(Tutorial.LevelCondition.LEVEL_77D));
            h.press(Keys.SPACE);
            until(h, () -> h.game.getScreen() instanceof GameCompleteScreen, 1200);
            assertTrue(h.game.getScreen() instanceof GameCompleteScreen);
        }
    }

    /** Every ghost has played its moves: it stands as a block or has died. */
    private static boolean settled(GameLevelController c) {
        for (OrbGhost g : c.getObjects(OrbGhost.class)) {
            // A ghost is unsettled while a move is under way, or while it is alive but not yet
            // blocking; isBlocking is asked with null arguments.
            if (g.isMoveOngoing() || g.isAlive() && !g.isBlocking(null, null, null)) return false;
        }
        return true;
    }

    /**
     * Searches only the controller's direct children, comparing ids of orbs and destinations. A
     * missing id raises AssertionError, so the test fails and names the id.
     */
    private static AbstractBaseActiveEntity find(GameLevelController c, String id) {
        for (Actor a : c.getChildren()) {
            if ((a instanceof Orb || a instanceof Destination) && ((AbstractBaseActiveEntity) a).getId().equals(id)) {
                return (AbstractBaseActiveEntity) a;
            }
        }
        throw new AssertionError(id + " missing");
    }



    /**
     * Returns as soon as done holds or after maxFrames frames, without failing, so callers assert
     * the condition themselves afterwards.
     */
    private static void until(GameHarness h, BooleanSupplier done, int maxFrames) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
            h.framesUnpaced(1);
            // While no input processor is set, each frame is also spaced by 2 ms of real time, so
            // clock-driven input locks can run out.
            if (Gdx.input.getInputProcessor() == null) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
