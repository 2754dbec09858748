/*
 * Compile-time switches that the ad and set-wallpaper code read. AD_STATUS and AD_TYPE are
 * compared as strings, so a misspelt value counts as "off" or falls to the Unity branch in
 * Ads.loadBanner.
 */
package com.EvneNor.Far_Cry6_wallpaper.utilities;

public class Config {

    // "on" or "off"
    public static final String AD_STATUS = "on";
    // "admob", "applovin", "startapp"; anything else means Unity
    public static final String AD_TYPE = "admob";

    /**
     * Per-screen switches for where banners and interstitials may appear.
     */
    public static final boolean BANNER_ON_IMAGE_SLIDER = true;
    public static final boolean INTERSTITIAL_ON_IMAGE_SLIDER = true;
    public static final boolean INTERSTITIAL_ON_SET_WALLPAPER = true;

    // placeholder ids
    public static final String ADMOB_BANNER_UNIT_ID = "admob-banner-unit-id";
    public static final String ADMOB_INTERSTITIAL_UNIT_ID = "admob-interstitial-unit-id";
    public static final String APPLOVIN_BANNER_UNIT_ID = "applovin-banner-unit-id";
    public static final String APPLOVIN_INTERSTITIAL_UNIT_ID = "applovin-interstitial-unit-id";
    /**
     * Unity uses placement names rather than unit ids.
     */
    public static final String UNITY_BANNER_PLACEMENT_ID = "Banner_Android";
    public static final String UNITY_INTERSTITIAL_PLACEMENT_ID = "Interstitial_Android";

    /**
     * Switches the set-as option that hands the image to another app.
     */
    public static final boolean ENABLE_SET_WALLPAPER_WITH_OTHER_APPS = true;

}
