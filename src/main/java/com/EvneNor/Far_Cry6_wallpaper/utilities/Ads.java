/*
 * Adds one banner view to the activity's banner_ad_view container when both the caller's flag and
 * Config.AD_STATUS allow it. The ad network comes from Config.AD_TYPE: three names select their
 * own SDK view, and any other value falls through to the Unity banner. The activity's layout must
 * already be set, since the container is looked up on each call.
 */
package com.EvneNor.Far_Cry6_wallpaper.utilities;

import android.app.Activity;
import android.widget.FrameLayout;

import com.EvneNor.Far_Cry6_wallpaper.R;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.sdk.ads.banner.Banner;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class Ads {

    Activity activity;

    public Ads(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fills the screen's banner container with the banner of the network that Config names.
     */
    public void loadBanner(boolean isBannerEnabled) {
        // If either check fails nothing is added, and the container keeps whatever it already
        // holds.
        if (isBannerEnabled && Config.AD_STATUS.equals("on")) {
            // This lookup needs setContentView to have run; otherwise the container is null and
            // addView throws.
            FrameLayout bannerContainer = activity.findViewById(R.id.banner_ad_view);
            if (Config.AD_TYPE.equals("admob")) {
                AdView adView = new AdView(activity);
                adView.setAdUnitId(Config.ADMOB_BANNER_UNIT_ID);
                adView.setAdSize(AdSize.BANNER);
                bannerContainer.addView(adView);
                adView.loadAd(Tools.getAdRequest(activity));
            } else if (Config.AD_TYPE.equals("applovin")) {
                MaxAdView maxAdView = new MaxAdView(Config.APPLOVIN_BANNER_UNIT_ID, activity);
                bannerContainer.addView(maxAdView);
                maxAdView.loadAd();
            } else if (Config.AD_TYPE.equals("startapp")) {
                bannerContainer.addView(new Banner(activity));
            } else {
                // This is the fallback for any AD_TYPE not named above, with a fixed 320 x 50
                // size.
                BannerView bannerView = new BannerView(activity, Config.UNITY_BANNER_PLACEMENT_ID, new UnityBannerSize(320, 50));
                bannerContainer.addView(bannerView);
                bannerView.load();
            }
        }
    }

}
