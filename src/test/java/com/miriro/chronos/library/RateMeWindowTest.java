/*
 * Checks when the rate-me window appears on Android. Each round builds a fresh game on a shared
 * preferences directory with stored progress, solves 1-1, and reads the window as the next level
 * loads. Solved totals of 20, 40 and 60 trigger the question, while Later, No thanks and Rate now
 * decide what the next rounds see.
 */
package com.miriro.chronos.library;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.chronos.GameHarness;
import com.miriro.chronos.components.PlayerLevelState;
import com.miriro.chronos.enums.RateMeStatus;
import com.miriro.chronos.screens.GameScreen;
import com.miriro.chronos.utils.Utils;

import org.junit.Test;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.*;

public class RateMeWindowTest {
    /**
     * Both fields are replaced on every solveFirstLevel call, so they always belong to the latest
     * round.
     */
    private GameHarness h;
    private List<String> uris;

    /**
     * Starts the game on Android with levels 2 and up to the given one solved, then solves 1-1;
     * the window is asked for as 1-2 loads.
     */
    private RateMeWindow solveFirstLevel(String preferences, int solvedUpTo) {
        // A new harness is built on each call, but it uses the given preferences directory, so
        // answers from earlier rounds carry over.
        h = new GameHarness(Ui.game(new Ui.Platform()), ApplicationType.Android, preferences);
        uris = Ui.openedUris();
        ArrayMap<String, PlayerLevelState> states = new ArrayMap<>();
        // Marks levels 2 through solvedUpTo; with 1-1 solved afterwards the total equals
        // solvedUpTo. For example, 19 gives 18 stored levels plus 1-1, making 19 solved.
        for (int level = 2; level <= solvedUpTo; level++) {
            states.put("1-" + level, new PlayerLevelState.Builder("1-" + level).state(PlayerLevelState.State.COMPLETELY_SOLVED).build());
        }
        h.game.preferences.setPlayerLevelStates(Utils.playerLevelStatesToString(states), false);
        GameScreen screen = Ui.play(h, "1-1");
        h.press(Keys.RIGHT);
        Ui.skip(h, 1f);
        h.press(Keys.RIGHT);
        Ui.skip(h, 5f);
        assertEquals("1-2", screen.getGameLevelController().getLevelId());
        Ui.skip(h, 0.5f);
        return screen.getRateMeWindow();
    }

    @Test
    public void everyTwentySolvedLevelsItAsksUntilRatedOrNeverAndLaterIsRemembered() {
        // A random directory keeps these rounds apart from other runs.
        String preferences = ".chronos-test/" + UUID.randomUUID();
        RateMeWindow window = solveFirstLevel(preferences, 19);
        assertFalse(window.isShown());
        window = solveFirstLevel(preferences, 20);
        assertTrue(window.isShown());
        h.tap(Ui.button(window, "Later"));
        assertFalse(window.isShown());

        // After Later at 20, the window asks again when the total reaches 40.
        window = solveFirstLevel(preferences, 40);
        assertTrue(window.isShown());
        h.tap(Ui.button(window, "No, thanks"));
        // Once No thanks has been chosen, reaching 60 no longer shows the window.
        assertFalse(solveFirstLevel(preferences, 60).isShown());

        // A new directory is used so the earlier No thanks cannot hide the window in this round.
        window = solveFirstLevel(".chronos-test/" + UUID.randomUUID(), 20);
        h.tap(Ui.button(window, "Rate now"));
        assertTrue(uris.get(0).contains("play.google.com"));
        assertEquals(RateMeStatus.RATED.value, h.game.preferences.getRateMeStatus());
    }
}
