/*
 * Contract for platform login, cloud save and load, achievements, review and install prompts.
 * Login outcomes, loaded data and logout are reported through the registered
 * PlatformEventsListener. Load progress can also be polled with finishedFirstLoad and
 * failedFirstLoad, and the bytes read with getLoadedData.
 */
package com.miriro.chronos.utils.services;

import com.miriro.chronos.utils.listeners.PlatformEventsListener;

public interface PlatformServices {

    void setPlatformEventsListener(PlatformEventsListener platformEventsListener);

    void login();

    void loginSilently();

    boolean isLoggedIn();

    void logout();

    void dispose();

    void showInstallPrompt();

    boolean isInstant();

    boolean tryToRequestReview();

    void save(byte[] data);

    boolean finishedFirstLoad();

    boolean failedFirstLoad();

    byte[] getLoadedData();

    void showAchievementsView();

    /**
     * Each constant's ID holds the platform's identifier string for that achievement, which
     * differs from the constant name.
     */
    enum AchievementName {
        TIME_IS_AN_ILLUSION("CgkI3ciRk7wFEAIQAg"),
        SCENIC_ROUTE("CgkI3ciRk7wFEAIQCA"),
        WRONG_WAY("CgkI3ciRk7wFEAIQAw"),
        TIME_TRAVELER("CgkI3ciRk7wFEAIQBA"),
        SACRIFICE("CgkI3ciRk7wFEAIQBQ"),
        BRUTE_FORCE("CgkI3ciRk7wFEAIQBw"),
        THE_END("CgkI3ciRk7wFEAIQBg");

        public final String ID;
        AchievementName(String ID) {
            this.ID = ID;
        }
    }

    void unlockAchievement(AchievementName achievementName);
    /**
     * Sets progress for a step-based achievement to the given step count.
     */
    void setStepsAchievement(AchievementName achievementName, final int steps);

    void gameLoopCallback();
}
