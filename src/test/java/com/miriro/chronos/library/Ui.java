/*
 * Gives the UI tests their shared helpers. Some build a game on a counting platform and capture
 * the addresses it opens. Others start a level and run frames, and others search the actor tree by
 * type or button label.
 */
package com.miriro.chronos.library;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessNet;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.miriro.chronos.GameHarness;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.desktop.DesktopAdsServices;
import com.miriro.chronos.desktop.DesktopFirebaseServices;
import com.miriro.chronos.desktop.DesktopPlatformServices;
import com.miriro.chronos.screens.GameScreen;
import com.miriro.chronos.utils.listeners.ApplicationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the game's actors by walking the stage, and taps them as a player would.
 */
public class Ui {

    /** The platform of a device that counts what the game asks of it. */
    public static class Platform extends DesktopPlatformServices {
        /**
         * The platform only reports these flags and never sets them; the tests set them directly.
         */
        public boolean instant, loggedIn;
        public int installPrompts, achievements, logins, logouts;

        @Override public boolean isInstant() { return instant; }
        @Override public boolean isLoggedIn() { return loggedIn; }
        @Override public void login() { logins++; }
        @Override public void loginSilently() { }
        @Override public void logout() { logouts++; }
        @Override public void showInstallPrompt() { installPrompts++; }
        @Override public void showAchievementsView() { achievements++; }
    }

    public static MyGame game(Platform platform) {
        // The game gets the counting platform, and the other services come from the desktop build.
        return new MyGame(new DesktopAdsServices(), platform, new DesktopFirebaseServices(), new ApplicationServices() {});
    }

    /** The addresses the game opens from now on. */
    public static List<String> openedUris() {
        List<String> uris = new ArrayList<>();
        // Replaces the global Gdx.net, so every address opened after this call is added to the
        // returned list instead of being opened.
        Gdx.net = new HeadlessNet(new HeadlessApplicationConfiguration()) {
            @Override
            public boolean openURI(String uri) {
                // Returns the result of List.add, which is true for an ArrayList.
                return uris.add(uri);
            }
        };
        return uris;
    }

    public static GameScreen play(GameHarness h, String level) {
        GameScreen screen = new GameScreen(h.game, level, false);
        h.game.setScreen(screen);
        // Each zero-second skip runs one frame, so loading gets up to 600 frames; then half a
        // second more passes before the screen is returned.
        for (int i = 0; i < 600 && !screen.getGameLevelController().isLevelLoaded(); i++) skip(h, 0);
        skip(h, 0.5f);
        return screen;
    }

    /** Runs the frames of the given seconds as fast as the machine allows; only input locks run on the clock. */
    public static void skip(GameHarness h, float seconds) {
        // Frame count is seconds times 60, truncated, plus one; 0.5 gives 31 frames and 0 gives a
        // single frame.
        h.framesUnpaced((int) (seconds * 60) + 1);
    }

    /** Opens the bottom menu and taps its button: 1 settings, 2 levels, 3 restart. */
    public static void menu(GameHarness h, GameScreen screen, int button) {
        List<Table> tables = new ArrayList<>();
        // Only direct children whose class is exactly Table are kept, so Table subclasses are
        // skipped. Table 1 holds the button that opens the menu, and table 0 holds the menu
        // entries.
        for (Actor a : screen.bottomMenuGroup.getChildren()) if (a.getClass() == Table.class) tables.add((Table) a);
        h.tap(tables.get(1).getChildren().first());
        skip(h, 0.5f);
        h.tap(tables.get(0).getChildren().get(button));
        skip(h, 0.5f);
    }

    /**
     * Depth-first in tree order, with the root itself included when it matches.
     */
    public static <T extends Actor> List<T> all(Actor root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof Group) for (Actor child : ((Group) root).getChildren()) found.addAll(all(child, type));
        return found;
    }

    public static <T extends Actor> T one(Actor root, Class<T> type) {
        // Returns the first match in tree order; with no match, get(0) throws.
        return all(root, type).get(0);
    }

    public static TextButton button(Actor root, String text) {
        // Label text must match exactly; when several buttons share it, the first one in tree
        // order wins.
        for (TextButton b : all(root, TextButton.class)) if (b.getText().toString().equals(text)) return b;
        throw new AssertionError("no button " + text);
    }
}
