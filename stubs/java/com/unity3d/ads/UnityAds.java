// Stand-in for the Unity Ads SDK (not served here): there is no ad service, so no ad is ever ready.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {

    public enum UnityAdsShowError {
        NOT_INITIALIZED, NOT_READY, INTERNAL_ERROR
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED, COMPLETED
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "No ad service: " + placementId + " is not ready");
    }
}
