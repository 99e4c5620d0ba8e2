/*
 * Checks the desktop start. Assets, bundle and font are ready before the splash, and pressing
 * Start reaches the last played level, clearing the first-open flag. A second test supplies cloud
 * data through the platform during the splash, skips the quote with SPACE, and expects the saved
 * level from that data.
 */
package com.miriro.chronos.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Json;
import com.miriro.chronos.GameHarness;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.desktop.DesktopAdsServices;
import com.miriro.chronos.desktop.DesktopFirebaseServices;
import com.miriro.chronos.desktop.DesktopPlatformServices;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.listeners.ApplicationServices;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.*;

public class DesktopStartTest {

    @Test
    public void createShowsTheSplashAndStartLeadsToTheLastPlayedLevel() {
        GameHarness h = GameHarness.desktop();
        // Asserts that these assets are already loaded while the splash is still the current
        // screen.
        assertTrue(h.game.assets.manager.isLoaded(Assets.DEFAULT_ATLAS));
        assertTrue(h.game.assets.manager.isLoaded(Assets.MUSIC));
        assertFalse(MyGame.myBundle.get(MyBundle.START.value).isEmpty());
        assertNotNull(h.game.largeFont);
        assertTrue(h.game.getScreen() instanceof AnimatedSplashScreen);

        // The company splash takes 4 s, then Start shows after 1.6 s.
        h.seconds(7f);
        h.press(Input.Keys.ENTER);
        // After ENTER, waits up to 20 simulated seconds for the game screen.
        for (int i = 0; i < 20 && !(h.game.getScreen() instanceof GameScreen); i++) h.seconds(1f);

        GameScreen gameScreen = (GameScreen) h.game.getScreen();
        // Two more seconds let the level finish loading.
        h.seconds(2f);
        assertEquals("1-1", gameScreen.getGameLevelController().getLevelId());
        assertTrue(gameScreen.getGameLevelController().isLevelLoaded());
        assertFalse(h.game.preferences.isFirstTimeOpenApp());
    }

    @Test
    public void cloudDataLoadedDuringTheSplashIsAppliedAndALaterStartSkipsTheQuote() {
        HashMap<String, Object> cloud = new HashMap<>();
        // The cloud record carries a timestamp one minute ahead of now and names 1-5 as the last
        // played level.
        cloud.put("timestamp", System.currentTimeMillis() + 60000);
        cloud.put("lastPlayedLevel", "1-5");
        // The platform reports its first load as finished and hands over the cloud map as JSON
        // bytes.
        GameHarness h = new GameHarness(new MyGame(new DesktopAdsServices(), new DesktopPlatformServices() {
            @Override
            public boolean finishedFirstLoad() {
                return true;
            }

            @Override
            public byte[] getLoadedData() {
                return new Json().toJson(cloud).getBytes();
            }
        }, new DesktopFirebaseServices(), new ApplicationServices() {}), Application.ApplicationType.Desktop);
        // Clearing the first-open flag makes this start behave as a later launch, where the quote
        // can be skipped.
        h.game.preferences.setIsFirstTimeOpenApp(false);

        h.seconds(7f);
        h.press(Input.Keys.ENTER);
        h.seconds(0.5f);
        // SPACE skips the quote, so 4.5 seconds is enough to reach the game screen.
        h.press(Input.Keys.SPACE);
        // Without the skip the quote alone takes 4.5 s after the title's 3.5 s fade.
        h.seconds(4.5f);
        assertTrue(h.game.getScreen() instanceof GameScreen);
        assertEquals("1-5", ((GameScreen) h.game.getScreen()).getGameLevelController().getLevelId());
    }
}
