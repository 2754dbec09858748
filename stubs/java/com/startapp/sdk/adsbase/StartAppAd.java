// Stand-in for the StartApp SDK (not served here): there is no ad service, so no ad ever loads.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

    final Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    // true when an ad was shown; never here
    public boolean showAd() {
        return false;
    }
}
