/*
 * Drives the settings window reached through the bottom menu. The desktop test changes the theme,
 * grid, colour-blind mode, music and sound, checks that each change shows at once, then starts a
 * second game on the same preferences to see the choices restored. The Android test counts the
 * account, achievement and link calls on a counting platform and walks through the credits.
 */
package com.miriro.chronos.library;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.miriro.chronos.DesktopLauncher;
import com.miriro.chronos.GameHarness;
import com.miriro.chronos.customButtons.ColorBlindButton;
import com.miriro.chronos.customButtons.GridButton;
import com.miriro.chronos.models.Tile;
import com.miriro.chronos.screens.GameScreen;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

public class SettingsWindowTest {

    /**
     * Opens settings with bottom-menu button 1 and asserts that the window shows.
     */
    private static SettingsWindow open(GameHarness h, GameScreen screen) {
        Ui.menu(h, screen, 1);
        SettingsWindow window = Ui.one(screen.stage.getRoot(), SettingsWindow.class);
        assertTrue(window.isShown());
        return window;
    }

    /** The buttons of a row: 0 the theme buttons, 1 music, sound and the account, 2 the community links. */
    private static SnapshotArray<Actor> row(SettingsWindow window, int row) {
        // Rows are the horizontal groups in tree order, so the indexes follow how the window is
        // laid out.
        return Ui.all(window, HorizontalGroup.class).get(row).getChildren();
    }

    private static boolean gridShown(GameHarness h, GameScreen screen) {
        Tile tile = Ui.one(screen.getGameLevelController(), Tile.class);
        // Compares the first tile's texture by identity with the grid tile texture from the
        // assets.
        return ((TextureRegionDrawable) tile.getDrawable()).getRegion().getTexture() == h.game.assets.tileWithGrid;
    }

    @Test
    public void themeGridColourBlindAndSoundChangeAtOnceAndStayForTheNextStart() {
        GameHarness h = GameHarness.desktop();
        GameScreen screen = Ui.play(h, "1-1");
        float[] volume = {1};
        // The mock records the volume in a one-element array, so the anonymous class can write to
        // it and the test can read it.
        h.game.music = new MockMusic() {
            @Override public void setVolume(float v) { volume[0] = v; }
            @Override public float getVolume() { return volume[0]; }
        };
        SettingsWindow window = open(h, screen);
        h.tap(Ui.button(window, "Dark"));
        assertEquals(Utils.DARK_THEME.getColor(Theme.Entity.LABEL), Ui.one(screen.topMenuGroup, Label.class).getStyle().fontColor);
        h.tap(Ui.one(window, GridButton.class));
        assertTrue(gridShown(h, screen));
        h.tap(Ui.one(window, ColorBlindButton.class));
        h.tap(row(window, 1).get(0));
        // The first button of row 1 is music, and tapping it sets the volume to zero.
        assertEquals(0f, volume[0], 0f);
        h.tap(row(window, 1).get(1));

        // The theme is set back to light before the restart, so the next assert shows that the
        // saved dark choice is read back in.
        Utils.setTheme(Utils.LIGHT_THEME);
        // The second game reuses the first one's preferences directory.
        GameHarness next = new GameHarness(DesktopLauncher.createGame(), ApplicationType.Desktop, h.preferencesDirectory);
        screen = Ui.play(next, "1-1");
        assertSame(Utils.DARK_THEME, Utils.getTheme());
        assertTrue(gridShown(next, screen));
        window = open(next, screen);
        // Index 1 of the theme row is the Dark button.
        assertTrue(((Button) row(window, 0).get(1)).isChecked());
        assertTrue(Ui.one(window, GridButton.class).isChecked());
        assertTrue(Ui.one(window, ColorBlindButton.class).isChecked());
        assertTrue(((Button) row(window, 1).get(0)).isChecked() && ((Button) row(window, 1).get(1)).isChecked());
        // Both preferences read 0, which shows that the checked music and sound buttons mean both
        // are off.
        assertEquals(0, next.game.preferences.getMusicOn() + next.game.preferences.getSoundOn());
    }

    @Test
    public void onAndroidTheAccountAchievementsLinksAndCreditsWork() {
        Ui.Platform platform = new Ui.Platform();
        GameHarness h = new GameHarness(Ui.game(platform), ApplicationType.Android);
        List<String> uris = Ui.openedUris();
        GameScreen screen = Ui.play(h, "1-1");
        SettingsWindow window = open(h, screen);
        SnapshotArray<Actor> row = row(window, 1);
        // On Android the row holds four buttons: music, sound, the account and achievements.
        assertEquals(4, row.size);
        h.tap(row.get(2));
        // The first tap on the account button logs in and the second logs out, marking the
        // sign-out as explicit.
        h.tap(row.get(2));
        assertEquals(1, platform.logins);
        assertEquals(1, platform.logouts);
        assertTrue(h.game.preferences.isUserSignedOutExplicitly());
        h.tap(row.get(3));
        assertEquals(1, platform.achievements);
        for (Actor link : row(window, 2)) h.tap(link);
        h.tap(Ui.button(window, "More games"));
        // Each community link opens one address and More games opens the fourth, which is why
        // index 3 is checked.
        assertEquals(4, uris.size());
        assertTrue(uris.get(3).contains("play."));

        h.tap(Ui.button(window, "Credits"));
        assertTrue(Ui.all(window, Label.class).stream().anyMatch(l -> l.getText().toString().equals("CHRONOS")));
        List<ImageButton> buttons = Ui.all(window, ImageButton.class);
        // The last image button in the window closes it.
        h.tap(buttons.get(buttons.size() - 1));
        assertFalse(window.isShown());
        Ui.skip(h, 0.5f);
        // Ui.button throws when no button has this label, so a reopened window must start again on
        // its main page.
        Ui.button(open(h, screen), "Credits");
    }
}
