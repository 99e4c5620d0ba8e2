/*
 * Holds per-screen layout settings: height ratios for the top, center and bottom groups, matching
 * extra-height and banner-ad-offset ratios, a banner-ad flag, a fade-in time and a platform
 * safe-zone offset. Instances are made only through the nested Builder, which starts from
 * defaults, lets callers override some of them with chained setters and copies its values into a
 * new object in build.
 */
package com.miriro.chronos.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.miriro.chronos.MyGame;

class ScreenProperties {
    float TOP_GROUP_RATIO;
    float CENTER_GROUP_RATIO;
    float BOTTOM_GROUP_RATIO;
    float SAFE_ZONE_OFFSET;
    float TOP_GROUP_EXTRA_HEIGHT_RATIO;
    float CENTER_GROUP_EXTRA_HEIGHT_RATIO;
    float BOTTOM_GROUP_EXTRA_HEIGHT_RATIO;
    float TOP_GROUP_BANNER_AD_OFFSET_RATIO;
    float CENTER_GROUP_BANNER_AD_OFFSET_RATIO;
    float BOTTOM_GROUP_BANNER_AD_OFFSET_RATIO;
    boolean SCREEN_ALLOWS_BANNER_ADS;
    float FADE_IN_TIME;

    private ScreenProperties() {
        // iOS devices whose MyGame.DEVICE_RATIO is 2 or more get a 75 offset; any other platform,
        // or a ratio below 2 such as 1.5, gets 0. This is the one field build does not overwrite.
        this.SAFE_ZONE_OFFSET = Gdx.app.getType() == Application.ApplicationType.iOS && MyGame.DEVICE_RATIO >= 2 ? 75 : 0;
        this.SCREEN_ALLOWS_BANNER_ADS = false;
        this.FADE_IN_TIME = 0f;
    }

    public static class Builder {
        /**
         * Default ratios split the height 0.15, 0.7, 0.15, summing to 1; the banner-ad offsets
         * default to 0.2, 0.6, 0.2.
         */
        private float topGroupRatio = 0.15f;
        private float centerGroupRatio = 0.7f;
        private float bottomGroupRatio = 0.15f;
        private float topGroupExtraHeightRatio = 0.15f;
        private float centerGroupExtraHeightRatio = 0.7f;
        private float bottomGroupExtraHeightRatio = 0.15f;
        private float topGroupBannerAdOffsetRatio = 0.2f;
        private float centerGroupBannerAdOffsetRatio = 0.6f;
        private float bottomGroupBannerAdOffsetRatio = 0.2f;
        private float fadeInTime = 0f;
        private boolean screenAllowsBannerAd = false;

        /**
         * Each setter stores its value unchecked and returns the builder so calls can be chained;
         * nothing enforces that the ratios sum to 1.
         */
        public Builder setTopGroupRatio(float ratio) {
            topGroupRatio = ratio;
            return this;
        }

        public Builder setCenterGroupRatio(float ratio) {
            centerGroupRatio = ratio;
            return this;
        }

        public Builder setBottomGroupRatio(float ratio) {
            bottomGroupRatio = ratio;
            return this;
        }

        public Builder setTopGroupExtraHeightRatio(float ratio) {
            topGroupExtraHeightRatio = ratio;
            return this;
        }

        public Builder setCenterGroupExtraHeightRatio(float ratio) {
            centerGroupExtraHeightRatio = ratio;
            return this;
        }

        public Builder setBottomGroupExtraHeightRatio(float ratio) {
            bottomGroupExtraHeightRatio = ratio;
            return this;
        }

        public Builder setScreenAllowsBannerAds(boolean value) {
            screenAllowsBannerAd = value;
            return this;
        }


        /**
         * Every call makes a fresh instance, so one builder can yield several independent objects;
         * the copied flag and fade time replace the values set in the constructor.
         */
        public ScreenProperties build() {
            ScreenProperties properties = new ScreenProperties();
            properties.TOP_GROUP_RATIO = topGroupRatio;
            properties.CENTER_GROUP_RATIO = centerGroupRatio;
            properties.BOTTOM_GROUP_RATIO = bottomGroupRatio;
            properties.TOP_GROUP_EXTRA_HEIGHT_RATIO = topGroupExtraHeightRatio;
            properties.CENTER_GROUP_EXTRA_HEIGHT_RATIO = centerGroupExtraHeightRatio;
            properties.BOTTOM_GROUP_EXTRA_HEIGHT_RATIO = bottomGroupExtraHeightRatio;
            properties.TOP_GROUP_BANNER_AD_OFFSET_RATIO = topGroupBannerAdOffsetRatio;
            properties.CENTER_GROUP_BANNER_AD_OFFSET_RATIO = centerGroupBannerAdOffsetRatio;
            properties.BOTTOM_GROUP_BANNER_AD_OFFSET_RATIO = bottomGroupBannerAdOffsetRatio;
            properties.SCREEN_ALLOWS_BANNER_ADS = screenAllowsBannerAd;
            properties.FADE_IN_TIME = fadeInTime;

            return properties;
        }
    }
}
