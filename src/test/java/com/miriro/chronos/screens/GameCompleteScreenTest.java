/*
 * Checks that the game-complete screen leads back to the animated splash screen in two ways: by
 * tapping the ImageButton that Ui.one finds, on a desktop harness, and by the Back key, on an
 * Android-type harness.
 */
package com.miriro.chronos.screens;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.miriro.chronos.DesktopLauncher;
import com.miriro.chronos.GameHarness;
import com.miriro.chronos.library.Ui;

import org.junit.Test;

import static org.junit.Assert.*;

public class GameCompleteScreenTest {

    @Test
    public void theMenuButtonOrBackLeadsToTheSplash() {
        GameHarness h = GameHarness.desktop();
        GameCompleteScreen screen = new GameCompleteScreen(h.game);
        h.game.setScreen(screen);
        // Time is skipped before acting and again after, so the screen is running before input and
        // any switch is done before the assert.
        Ui.skip(h, 3f);
        h.tap(Ui.one(screen.stage.getRoot(), ImageButton.class));
        Ui.skip(h, 3f);
        assertTrue(h.game.getScreen() instanceof AnimatedSplashScreen);

        h = new GameHarness(DesktopLauncher.createGame(), ApplicationType.Android);
        h.game.setScreen(new GameCompleteScreen(h.game));
        Ui.skip(h, 1f);
        h.input().keyDown(Keys.BACK);
        Ui.skip(h, 3f);
        assertTrue(h.game.getScreen() instanceof AnimatedSplashScreen);
    }
}
