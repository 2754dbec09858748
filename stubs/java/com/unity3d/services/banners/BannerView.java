// Stand-in for the Unity Ads SDK (not served here): there is no ad service, so no ad is ever ready.
package com.unity3d.services.banners;

import android.app.Activity;
import android.view.View;

// The banner view: it stays empty, as no placement is ever filled.
public class BannerView extends View {

    final String placementId;
    final UnityBannerSize size;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
        // Gone from the start; the SDK's banner view is visible by default.
        setVisibility(GONE);
    }

    public void load() {
        // no ad service: nothing to show, the view stays gone
    }
}
