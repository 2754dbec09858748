// Stand-in for the AdMob SDK (not served here): there is no ad service, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

// The banner view: it stays empty, as no request is ever filled.
public class AdView extends View {

    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
        // Gone from the start, so it takes no layout space; the SDK's AdView is visible by
        // default.
        setVisibility(GONE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        // no ad service: nothing to show, the view stays gone
    }
}
