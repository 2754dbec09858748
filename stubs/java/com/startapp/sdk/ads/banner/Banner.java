// Stand-in for the StartApp SDK (not served here): there is no ad service, so no ad ever loads.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.view.View;

// The banner view: it stays empty, as no ad is ever filled.
public class Banner extends View {

    public Banner(Activity activity) {
        super(activity);
        setVisibility(GONE);
    }
}
