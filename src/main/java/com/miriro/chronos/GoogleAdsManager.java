package com.miriro.chronos;

import android.app.Activity;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.miriro.chronos.utils.listeners.BannerAdEventListener;
import com.miriro.chronos.utils.listeners.ConsentEventListener;
import com.miriro.chronos.utils.services.GoogleAdsServices;

/**
 * Implements the ad service interface with bodies that do nothing. Every void method returns at
 * once, the banner height query gives 0, and the interstitial attempt reports false. The activity
 * and logger are stored, but no method reads them.
 */
public class GoogleAdsManager implements GoogleAdsServices {
    private Activity activity;
    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    public GoogleAdsManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called by the launcher after the game is initialized, with no effect.
     */
    public void setup() {

    }

    @Override
    public void showPlatformConsentDialog(ConsentEventListener consentEventListener) {

    }

    @Override
    public void loadBannerAds() {

    }

    @Override
    public void setPersonalizedStatus(boolean isPersonalized) {

    }

    @Override
    public void showBannerAds() {

    }

    @Override
    public void hideBannerAds() {

    }

    @Override
    public void setBannerAdEventListener(BannerAdEventListener bannerAdEventListener) {

    }

    @Override
    public int getBannerAdsHeightInPixels(boolean isLargeAd) {
        // Returns zero for both the large and the standard banner size.
        return 0;
    }

    @Override
    public void loadRewardedVideoAd(RewardType rewardType) {

    }

    @Override
    public void loadInterstitialAd() {

    }

    @Override
    public boolean tryToShowInterstitialAd() {
        // Always reports that no interstitial ad was shown.
        return false;
    }
}
