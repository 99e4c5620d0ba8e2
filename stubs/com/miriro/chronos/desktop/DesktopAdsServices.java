package com.miriro.chronos.desktop;

import com.miriro.chronos.utils.listeners.BannerAdEventListener;
import com.miriro.chronos.utils.listeners.ConsentEventListener;
import com.miriro.chronos.utils.services.GoogleAdsServices;

/**
 * Desktop stand-in for the ad services: no ads, as GoogleAdsManager does on Android.
 */
public class DesktopAdsServices implements GoogleAdsServices {
    @Override
    public void showPlatformConsentDialog(ConsentEventListener consentEventListener) {
    }

    @Override
    public void setPersonalizedStatus(boolean personalizedStatus) {
    }

    @Override
    public void loadRewardedVideoAd(RewardType rewardType) {
    }

    @Override
    public void loadBannerAds() {
    }

    @Override
    public void showBannerAds() {
    }

    @Override
    public int getBannerAdsHeightInPixels(boolean isPortrait) {
        return 0;
    }

    @Override
    public void hideBannerAds() {
    }

    @Override
    public void setBannerAdEventListener(BannerAdEventListener bannerAdEventListener) {
    }

    @Override
    public void loadInterstitialAd() {
    }

    @Override
    public boolean tryToShowInterstitialAd() {
        return false;
    }
}
