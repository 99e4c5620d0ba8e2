package com.miriro.chronos;

import android.app.Activity;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.miriro.chronos.components.PlayerLevelState;
import com.miriro.chronos.utils.listeners.FirebaseEventsListener;
import com.miriro.chronos.utils.services.FirebaseServices;

/**
 * Wraps Firebase crash logging, analytics events and remote config behind the game's Firebase
 * service interface. setup must be called first, because the analytics instance stays null until
 * then and every log method uses it. Remote config is fetched and activated once during setup. On
 * completion, whether or not it succeeded, a flag is set and any registered listener is notified
 * on the game thread.
 */
public class FirebaseManager implements FirebaseServices {
    private Activity activity;
    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Becomes true when the fetch task finishes, on failure as well as success.
     */
    private boolean hasRemoteConfigFetchedAndActivated = false;
    /**
     * Read only inside the fetch-completion callback, so a listener registered after that callback
     * has run gets no notification.
     */
    private FirebaseEventsListener firebaseEventsListener;



    public FirebaseManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void crashLog(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public void setup() {
        setupFirebaseAnalytics();
        setupFirebaseRemoteConfig();
    }

    private void setupFirebaseAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    private void setupFirebaseRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, task -> {
                    hasRemoteConfigFetchedAndActivated = true;
                    if (firebaseEventsListener != null) {
                        // Posted so that the listener runs on the libGDX render thread rather than
                        // the callback thread.
                        Gdx.app.postRunnable(() -> firebaseEventsListener.onRemoteConfigFetchedAndActivated());
                    }
                    if (task.isSuccessful()) {
                        // The result is true when freshly fetched values were activated, and false
                        // when the active values already matched.
                        boolean updated = task.getResult();
                        LOGGER.log("ANDROID_FIREBASE_SERVICE", "Firebase Remote Config params updated: " + updated);
                    } else {
                        LOGGER.log("ANDROID_FIREBASE_SERVICE", "Firebase Remote Config params failed to update.");
                    }
                });
    }

    @Override
    public void logLevelStart(String levelName) {
        Bundle bundle = new Bundle();
        bundle.putString("level_name", levelName);
        // Uses Firebase's predefined level-start event, keyed by the level name.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, bundle);
    }

    @Override
    public void logLevelComplete(PlayerLevelState playerLevelState, boolean isPlayerSolutionBetter, String playerSolution) {
        Bundle bundle = new Bundle();
        bundle.putString("level_name", playerLevelState.getLevelFilename());
        // The remaining parameters use keys from AnalyticsEvents, carrying personal-best figures,
        // the state's enum name and the player's solution.
        bundle.putInt(AnalyticsEvents.PR_TIME_TRAVEL_COUNT.value, playerLevelState.getPersonalBestTimeTravelCount());
        bundle.putLong(AnalyticsEvents.PR_TIME_TO_COMPLETE.value, playerLevelState.getPersonalBestTimeToComplete());
        bundle.putString(AnalyticsEvents.STATE.value, playerLevelState.getState().name());
        bundle.putBoolean(AnalyticsEvents.IS_PLAYER_SOLUTION_BETTER.value, isPlayerSolutionBetter);
        bundle.putString(AnalyticsEvents.PLAYER_SOLUTION.value, playerSolution);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, bundle);
    }


    @Override
    public void logSingleStringParamEvent(String eventName, String value) {
        Bundle bundle = new Bundle();
        // Any event name passes through, with its single value stored under one generic parameter
        // key.
        bundle.putString(AnalyticsParams.GENERIC_VALUE.value, value);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public void setFirebaseEventsListener(FirebaseEventsListener firebaseEventsListener) {
        LOGGER.log("ANDROID_FIREBASE_SERVICE", "Set firebase events listener to: " + firebaseEventsListener);
        // No null check is made, so passing null removes the current listener.
        this.firebaseEventsListener = firebaseEventsListener;
    }
}
