/*
 * Plays an instant-app trial on an Android-type harness. A Ui.Platform flagged instant records
 * install prompts. Asking for 1-16 must land on 1-15, and the top-menu install button adds one
 * prompt. The levels window must show levels 16 to 77 blank and untouchable. Solving 1-15 by key
 * presses must reach TrialCompleteScreen, whose purchase button adds a second prompt and whose
 * ImageButton returns to the splash. settled is polled after each move, so the next key waits
 * until motion stops.
 */
package com.miriro.chronos.screens;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.miriro.chronos.GameHarness;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.library.LevelsWindow;
import com.miriro.chronos.library.Ui;
import com.miriro.chronos.models.OrbGhost;
import com.miriro.chronos.models.base.AbstractMovableActiveEntity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

public class TrialTest {

    /** Every orb and ghost has come to rest: ghosts stand as blocks or have died. */
    private static boolean settled(Group level) {
        for (AbstractMovableActiveEntity e : Ui.all(level, AbstractMovableActiveEntity.class)) {
            // && binds tighter than ||, so this means: still moving, or a ghost that is alive and
            // not blocking.
            if (e.isMoveOngoing() || e instanceof OrbGhost && e.isAlive() && !e.isBlocking(null, null, null)) return false;
        }
        return true;
    }

    @Test
    public void anInstantAppKeepsToFifteenLevelsAndThenOffersTheInstall() {
        Ui.Platform platform = new Ui.Platform();
        platform.instant = true;
        GameHarness h = new GameHarness(Ui.game(platform), ApplicationType.Android);
        GameScreen screen = Ui.play(h, "1-16");
        // A request for 1-16 is served as 1-15, the trial's cap.
        assertEquals("1-15", screen.getGameLevelController().getLevelId());
        h.tap(Ui.button(screen.topMenuGroup, MyGame.myBundle.get(MyBundle.TRIAL_INSTALL_BUTTON.value)));
        assertEquals(1, platform.installPrompts);

        Ui.menu(h, screen, 2);
        LevelsWindow levels = Ui.one(screen.stage.getRoot(), LevelsWindow.class);
        List<TextButton> buttons = Ui.all(levels, TextButton.class);
        // Index 14 is the fifteenth button. subList(15, 77) excludes 77, so it holds indices 15 to
        // 76: the 62 buttons for levels 16 to 77, each with no text and touch disabled.
        assertEquals("15", buttons.get(14).getText().toString());
        for (TextButton locked : buttons.subList(15, 77)) {
            assertTrue(locked.getText().length() == 0 && locked.getTouchable() == Touchable.disabled);
        }
        h.tap(buttons.get(15));
        assertTrue(levels.isShown());
        h.press(Keys.BACK);

        // The first key only starts the level; then 1-15's solution, T a time travel.
        h.press(Keys.UP);
        Ui.skip(h, 1f);
        for (String move : "U L D R D T U L D R D R".split(" ")) {
            // A move letter's index in "UDLR" picks the arrow key from the array; for example, L
            // is index 2, so it maps to Keys.LEFT. T maps to SPACE.
            h.press(move.equals("T") ? Keys.SPACE : new int[]{Keys.UP, Keys.DOWN, Keys.LEFT, Keys.RIGHT}["UDLR".indexOf(move)]);
            Ui.skip(h, move.equals("T") ? 1.5f : 0.1f);
            // Zero-second skips step frames until the level settles. The 900 cap stops a move that
            // never settles from hanging the test.
            for (int i = 0; i < 900 && !settled(screen.getGameLevelController()); i++) Ui.skip(h, 0);
        }
        Ui.skip(h, 7f);
        // The cast throws ClassCastException if the level's end did not switch to
        // TrialCompleteScreen.
        TrialCompleteScreen end = (TrialCompleteScreen) h.game.getScreen();
        h.tap(Ui.button(end.stage.getRoot(), MyGame.myBundle.get(MyBundle.TRIAL_PURCHASE_BUTTON.value)));
        // The count is 2 because the top-menu install tap already counted one.
        assertEquals(2, platform.installPrompts);
        h.tap(Ui.one(end.stage.getRoot(), ImageButton.class));
        Ui.skip(h, 3f);
        assertTrue(h.game.getScreen() instanceof AnimatedSplashScreen);
    }
}
