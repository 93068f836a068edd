/*
 * Stand-in for the Unity Ads SDK, an ad service that is not rebuilt here. It uses no network and
 * shows nothing: a load reports the placement loaded and a show reports its end at once.
 */
package com.unity3d.ads;

import android.app.Activity;

/**
 * onAdFailedToLoad is never called here, whereas the real SDK reports load failures through it.
 */
public final class UnityAds {

    public interface LoadListener {
        void onAdLoaded(String placementId);

        void onAdFailedToLoad(String placementId, String message);
    }

    /** Told when a shown ad ends: completed, skipped or failed. */
    public interface ShowListener {
        void onAdShowEnded(String placementId);
    }

    private UnityAds() {
    }

    public static void load(String placementId, LoadListener listener) {
        listener.onAdLoaded(placementId);
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options,
                            ShowListener listener) {
        listener.onAdShowEnded(placementId);
    }
}
