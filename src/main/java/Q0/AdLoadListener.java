/*
 * Records whether PatternLockActivity's interstitial is ready: a load sets screen.isAdsShown to
 * true and a failed load sets it to false, whatever the placement.
 */
package Q0;

import com.mitator.applock.lock.PatternLockActivity;
import com.unity3d.ads.UnityAds;

/** Interstitial loading of PatternLockActivity: a loaded ad is shown when the screen unlocks. */
public class AdLoadListener implements UnityAds.LoadListener {

    private final PatternLockActivity screen;

    public AdLoadListener(PatternLockActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onAdLoaded(String placementId) {
        // Set when the ad loads, not when it is displayed.
        screen.isAdsShown = true;
    }

    @Override
    public void onAdFailedToLoad(String placementId, String message) {
        screen.isAdsShown = false;
    }
}
