/*
 * Counts down to the next interstitial ad by both elapsed time and completed levels, and
 * separately delays banner ads. updateTimer must be fed each frame's delta in seconds; it runs all
 * three countdowns and every 5 seconds copies the interstitial time and level count into
 * game.preferences. decrementLevelCounter lowers the level count, and isTimeToShowInterstitialAd
 * turns true when either limit runs out. reset sets 180 seconds and 4 levels and stores them at
 * once.
 */
package com.miriro.chronos.utils;

import com.badlogic.gdx.Gdx;
import com.miriro.chronos.MyGame;

public class AdTimer {

    final String TAG = getClass().getSimpleName();

    public MyGame game;

    /**
     * Starts from the stored value, so the countdown carries on from where the last periodic write
     * left it.
     */
    private float interstitialAdTimer;
    private float timeBeforeShowingBannerAds;

    private int levelCountBeforeShowingAds;

    /**
     * Seconds until the next write to preferences; the first write comes 5 seconds after
     * construction.
     */
    private float writeTimer = 5;

    public AdTimer(MyGame game) {
        this.game = game;

        interstitialAdTimer = game.preferences.getTimeBeforeShowingAds();
        levelCountBeforeShowingAds = game.preferences.getLevelsCountBeforeShowingAds();

        boolean playingWeb = game.platformServices.isInstant();
        // Instant play gets a 60 second grace period before banners; everywhere else banners are
        // allowed from the start.
        timeBeforeShowingBannerAds = playingWeb ? 60 : 0;
    }

    public void updateTimer(float delta) {
        interstitialAdTimer = Utils.max(interstitialAdTimer - delta, -1);
        writeTimer = Utils.max(writeTimer - delta, -1);
        timeBeforeShowingBannerAds = Utils.max(timeBeforeShowingBannerAds - delta, -1);

        // At 60 frames per second (delta about 0.0167) this fires roughly every 300 frames.
        if (writeTimer < 0) {
            Gdx.app.log(TAG, String.format("Writing ad timer info to preferences (time, level): (%s, %s)", interstitialAdTimer, levelCountBeforeShowingAds));
            writeTimer = 5;
            // periodically write to preferences so we don't lose ad progress
            game.preferences.setTimeBeforeShowingAds(interstitialAdTimer);
            game.preferences.setLevelCountBeforeShowingAds(levelCountBeforeShowingAds);
        }
    }

    public void decrementLevelCounter() {
        // Has no lower bound; any value at or below zero keeps isTimeToShowInterstitialAd true
        // until reset.
        levelCountBeforeShowingAds--;
    }

    public boolean isTimeToShowInterstitialAd() {
        // Either limit is enough: with 100 seconds still left but a level count of 0, this returns
        // true.
        boolean showInterstitial = interstitialAdTimer < 0 || levelCountBeforeShowingAds <= 0;
        if (showInterstitial) {
            Gdx.app.log(TAG,"Time to show interstitial ads");
        }
        return showInterstitial;
    }

    public void reset() {
        Gdx.app.log(TAG, String.format("Ad timer reset to (time, level): (%s, %s)", 180f, 4));

        interstitialAdTimer = 180f;
        levelCountBeforeShowingAds = 4;

        // Written straight away instead of waiting for the next periodic write in updateTimer.
        game.preferences.setTimeBeforeShowingAds(180f);
        game.preferences.setLevelCountBeforeShowingAds(levelCountBeforeShowingAds);
    }

    public boolean canShowBannerAds() {
        return timeBeforeShowingBannerAds <= 0;
    }
}
