package com.miriro.chronos.screens;

import com.badlogic.gdx.Input;
import com.miriro.chronos.GameHarness;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.utils.Assets;

import org.junit.Test;

import static org.junit.Assert.*;

public class DesktopStartTest {

    @Test
    public void createShowsTheSplashAndStartLeadsToTheLastPlayedLevel() {
        GameHarness h = GameHarness.desktop();
        assertTrue(h.game.assets.manager.isLoaded(Assets.DEFAULT_ATLAS));
        assertTrue(h.game.assets.manager.isLoaded(Assets.MUSIC));
        assertFalse(MyGame.myBundle.get(MyBundle.START.value).isEmpty());
        assertNotNull(h.game.largeFont);
        assertTrue(h.game.getScreen() instanceof AnimatedSplashScreen);

        // The company splash takes 4 s, then Start shows after 1.6 s.
        h.seconds(7f);
        h.press(Input.Keys.ENTER);
        for (int i = 0; i < 20 && !(h.game.getScreen() instanceof GameScreen); i++) h.seconds(1f);

        GameScreen gameScreen = (GameScreen) h.game.getScreen();
        h.seconds(2f);
        assertEquals("1-1", gameScreen.getGameLevelController().getLevelId());
        assertTrue(gameScreen.getGameLevelController().isLevelLoaded());
        assertFalse(h.game.preferences.isFirstTimeOpenApp());
    }
}
