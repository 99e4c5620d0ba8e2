/*
 * Solves level 1-1 and then opens the levels window through the bottom menu. It checks that one
 * button exists per level, that a solved level is drawn filled while an unsolved one is outlined,
 * and the solved count. Tapping a level loads it and closes the window.
 */
package com.miriro.chronos.library;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.miriro.chronos.GameHarness;
import com.miriro.chronos.screens.GameScreen;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

public class LevelsWindowTest {

    @Test
    public void solvedLevelsAreFilledAndCountedAndAPickLoadsItAndCloses() {
        GameHarness h = GameHarness.desktop();
        GameScreen screen = Ui.play(h, "1-1");
        // Two RIGHT presses a second apart solve 1-1; the five seconds after them let the game
        // move on to the next level.
        h.press(Keys.RIGHT);
        Ui.skip(h, 1f);
        h.press(Keys.RIGHT);
        Ui.skip(h, 5f);
        Ui.menu(h, screen, 2);
        LevelsWindow window = Ui.one(screen.stage.getRoot(), LevelsWindow.class);
        assertTrue(window.isShown());
        List<TextButton> buttons = Ui.all(window, TextButton.class);
        assertEquals(77, buttons.size());
        // Button 0 is the solved 1-1 and uses the filled-text colour, while button 1 is still
        // unsolved and uses the line-text colour.
        assertEquals(Utils.getTheme().getColor(Theme.Entity.TEXT_BUTTON_BG_FILL_TEXT), buttons.get(0).getStyle().fontColor);
        assertEquals(Utils.getTheme().getColor(Theme.Entity.TEXT_BUTTON_BG_LINE_TEXT), buttons.get(1).getStyle().fontColor);
        assertTrue(Ui.all(window, Label.class).stream().anyMatch(l -> l.getText().toString().equals("1 / 77")));
        // Buttons follow level order, so index 2 is level 1-3.
        h.tap(buttons.get(2));
        assertEquals("1-3", screen.getGameLevelController().getLevelId());
        assertFalse(window.isShown());
    }
}
