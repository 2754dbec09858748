// Stand-in for the Unity Ads SDK (not served here): there is no ad service, so no ad is ever ready.
package com.unity3d.services.banners;

public class UnityBannerSize {

    final int width;
    final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
