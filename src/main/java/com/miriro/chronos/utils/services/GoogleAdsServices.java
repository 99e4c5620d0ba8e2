/*
 * Ad-side contract covering the consent dialog, the personalized-ads flag, rewarded videos keyed
 * by RewardType, banner loading and visibility, and interstitials.
 */
package com.miriro.chronos.utils.services;

import com.miriro.chronos.utils.listeners.BannerAdEventListener;
import com.miriro.chronos.utils.listeners.ConsentEventListener;

public interface GoogleAdsServices {

    void showPlatformConsentDialog(ConsentEventListener consentEventListener);

    void setPersonalizedStatus(boolean personalizedStatus);

    void loadRewardedVideoAd(RewardType rewardType);

    enum RewardType {
        UNDO, SOLUTION
    }

    void loadBannerAds();

    void showBannerAds();
    /**
     * The returned height depends on orientation, so callers pass the current one.
     */
    int getBannerAdsHeightInPixels(boolean isPortrait);
    void hideBannerAds();

    void setBannerAdEventListener(BannerAdEventListener bannerAdEventListener);

    void loadInterstitialAd();
    /**
     * The boolean result reports whether an interstitial was actually shown.
     */
    boolean tryToShowInterstitialAd();

}
