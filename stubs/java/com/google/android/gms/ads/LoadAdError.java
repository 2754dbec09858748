// Stand-in for the AdMob SDK (not served here): there is no ad service, so no ad ever loads.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    // the SDK's code for a request that no ad filled
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
