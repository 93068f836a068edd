/* Stand-in for the Unity Ads SDK (see com.unity3d.ads.UnityAds): a banner that stays empty. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.view.View;

/**
 * Ignores placement and size, and load requests nothing, unlike the SDK banner.
 */
public class BannerView extends View {

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
    }

    public void load() {
    }
}
