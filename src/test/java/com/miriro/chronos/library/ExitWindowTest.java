/*
 * Checks the two ways out of a running level. On the desktop, ESCAPE opens the exit window, Cancel
 * hides it and Exit quits the game. On Android, BACK first closes the open levels window and a
 * second BACK quits.
 */
package com.miriro.chronos.library;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Input.Keys;
import com.miriro.chronos.DesktopLauncher;
import com.miriro.chronos.GameHarness;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.screens.GameScreen;

import org.junit.Test;

import static org.junit.Assert.*;

public class ExitWindowTest {

    @Test
    public void escapeOnTheDesktopAsksAndCancelClosesWhileExitQuits() {
        GameHarness h = GameHarness.desktop();
        GameScreen screen = Ui.play(h, "1-1");
        ExitWindow window = Ui.one(screen.stage.getRoot(), ExitWindow.class);
        h.press(Keys.ESCAPE);
        assertTrue(window.isShown());
        // Half a second of frames runs between the steps so the window's transitions have played
        // before the next tap or key.
        Ui.skip(h, 0.5f);
        // The button is found by its localized label from the bundle, not by a fixed English text.
        h.tap(Ui.button(window, MyGame.myBundle.get(MyBundle.CANCEL.value)));
        assertFalse(window.isShown());
        Ui.skip(h, 0.5f);
        h.press(Keys.ESCAPE);
        Ui.skip(h, 0.5f);
        // A second ESCAPE only shows the window again; it must not quit the game.
        assertFalse(h.exited());
        h.tap(Ui.button(window, MyGame.myBundle.get(MyBundle.EXIT.value)));
        assertTrue(h.exited());
    }

    @Test
    public void backOnAndroidClosesTheOpenWindowOrQuits() {
        GameHarness h = new GameHarness(DesktopLauncher.createGame(), ApplicationType.Android);
        GameScreen screen = Ui.play(h, "1-1");
        Ui.menu(h, screen, 2);
        LevelsWindow levels = Ui.one(screen.stage.getRoot(), LevelsWindow.class);
        assertTrue(levels.isShown());
        h.press(Keys.BACK);
        // The first BACK is used to close the open window, and the game keeps running.
        assertFalse(levels.isShown());
        assertFalse(h.exited());
        h.press(Keys.BACK);
        assertTrue(h.exited());
    }
}
