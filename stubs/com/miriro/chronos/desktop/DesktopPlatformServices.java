package com.miriro.chronos.desktop;

import com.badlogic.gdx.Gdx;
import com.miriro.chronos.utils.listeners.PlatformEventsListener;
import com.miriro.chronos.utils.services.PlatformServices;

/**
 * Desktop stand-in for the platform services: there is no platform account. A sign-in attempt
 * fails, the first cloud load fails at once, saves and achievements are dropped, and the game is
 * never an instant app.
 */
public class DesktopPlatformServices implements PlatformServices {
    private static final String TAG = "DesktopPlatformServices";
    private PlatformEventsListener listener;

    @Override
    public void setPlatformEventsListener(PlatformEventsListener platformEventsListener) {
        listener = platformEventsListener;
    }

    @Override
    public void login() {
        if (listener != null) listener.onFailedToLogIn(0, "No platform account on the desktop.");
    }

    @Override
    public void loginSilently() {
        login();
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public void logout() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void showInstallPrompt() {
    }

    @Override
    public boolean isInstant() {
        return false;
    }

    @Override
    public boolean tryToRequestReview() {
        return false;
    }

    @Override
    public void save(byte[] data) {
        Gdx.app.log(TAG, "No cloud on the desktop, save dropped.");
    }

    @Override
    public boolean finishedFirstLoad() {
        return false;
    }

    @Override
    public boolean failedFirstLoad() {
        return true;
    }

    @Override
    public byte[] getLoadedData() {
        return null;
    }

    @Override
    public void showAchievementsView() {
    }

    @Override
    public void unlockAchievement(AchievementName achievementName) {
    }

    @Override
    public void setStepsAchievement(AchievementName achievementName, int steps) {
    }

    @Override
    public void gameLoopCallback() {
    }
}
