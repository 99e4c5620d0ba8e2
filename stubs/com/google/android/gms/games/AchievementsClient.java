package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games achievements (play-services-games, not served here): unlocks and steps
 * are kept in the app's shared preferences. Steps only go up, as on the service.
 */
public class AchievementsClient {
    private final SharedPreferences kept;

    AchievementsClient(Context context) {
        kept = context.getSharedPreferences("achievements", Context.MODE_PRIVATE);
    }

    public void unlock(String id) {
        kept.edit().putBoolean(id, true).apply();
    }

    public void setSteps(String id, int numSteps) {
        if (numSteps > kept.getInt(id + ".steps", 0)) kept.edit().putInt(id + ".steps", numSteps).apply();
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<>(true, new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
