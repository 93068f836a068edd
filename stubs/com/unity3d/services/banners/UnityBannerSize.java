/* Stand-in for the Unity Ads SDK (see com.unity3d.ads.UnityAds): a banner's size in dp, unused here. */
package com.unity3d.services.banners;

public class UnityBannerSize {

    /**
     * Stores neither argument.
     */
    public UnityBannerSize(int width, int height) {
    }
}
