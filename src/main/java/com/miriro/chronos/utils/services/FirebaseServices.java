/*
 * Contract for crash logging, analytics logging and a remote-config listener hook. The two nested
 * enums pair each constant with the string an implementation logs, so callers pass an enum's value
 * rather than typing the raw text. Level start takes only a level name, while level completion
 * takes the player's state plus whether their solution beat the stored one and the solution text.
 */
package com.miriro.chronos.utils.services;

import com.miriro.chronos.components.PlayerLevelState;
import com.miriro.chronos.utils.listeners.FirebaseEventsListener;

public interface FirebaseServices {

    /**
     * Parameter keys for analytics events; each constant keeps its logged key string in value.
     */
    enum AnalyticsParams {
        GENERIC_VALUE("generic_value");

        public String value;

        AnalyticsParams(String value) {
            this.value = value;
        }
    }

    /**
     * Event names whose value strings do not always follow the constant name, e.g. COMMUNITY_EVENT
     * carries "community_button", so read value rather than name().
     */
    enum AnalyticsEvents {
        // Completed levels
        PR_TIME_TRAVEL_COUNT("pr_time_travel_count"),
        PR_TIME_TO_COMPLETE("pr_time_to_complete"),
        STATE("state"),

        IS_PLAYER_SOLUTION_BETTER("is_player_solution_better"),
        PLAYER_SOLUTION("player_solution"),


        // Dialog Popup Interactions
        GDPR_POPUP_EVENT("gdpr_popup"),
        RATE_ME_POPUP_EVENT("rate_me_popup"),
        REMOVE_ADS_POPUP_EVENT("remove_ads_popup"),
        MY_BANNER_EVENT("my_banner"),
        ADVERTISE_POPUP_EVENT("advertise_popup"),

        // Main menu
        COMMUNITY_EVENT("community_button"),
        MORE_GAMES_EVENT("more_games"),
        THEME_EVENT("game_theme")

        ;

        public String value;

        AnalyticsEvents(String value) {
            this.value = value;
        }
    }
    void crashLog(String message);
    void setFirebaseEventsListener(FirebaseEventsListener listener);
    void logLevelStart(String levelName);
    void logLevelComplete(PlayerLevelState playerLevelState, boolean isPlayerSolutionBetter, String playerSolution);
    /**
     * Logs one event carrying a single string parameter: the title and the value are both supplied
     * by the caller.
     */
    void logSingleStringParamEvent(String title, String value);
}
