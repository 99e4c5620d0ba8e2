package com.miriro.chronos.desktop;

import com.badlogic.gdx.Gdx;
import com.miriro.chronos.components.PlayerLevelState;
import com.miriro.chronos.utils.listeners.FirebaseEventsListener;
import com.miriro.chronos.utils.services.FirebaseServices;

/**
 * Desktop stand-in for the analytics and crash services: events and crash lines are written to
 * the log. There is no remote config, so the listener is never called.
 */
public class DesktopFirebaseServices implements FirebaseServices {
    private static final String TAG = "Analytics";

    @Override
    public void crashLog(String message) {
        Gdx.app.log(TAG, "crash log: " + message);
    }

    @Override
    public void setFirebaseEventsListener(FirebaseEventsListener listener) {
    }

    @Override
    public void logLevelStart(String levelName) {
        Gdx.app.log(TAG, "level_start level_name=" + levelName);
    }

    @Override
    public void logLevelComplete(PlayerLevelState playerLevelState, boolean isPlayerSolutionBetter, String playerSolution) {
        Gdx.app.log(TAG, "level_end level_name=" + playerLevelState.getLevelFilename()
                + " state=" + playerLevelState.getState()
                + " is_player_solution_better=" + isPlayerSolutionBetter
                + " player_solution=" + playerSolution);
    }

    @Override
    public void logSingleStringParamEvent(String title, String value) {
        Gdx.app.log(TAG, title + " generic_value=" + value);
    }
}
