/*
 * Records whether PinLockActivity's interstitial is ready by setting screen.isAdsShown to true on
 * load and false on a failed load; the placement is ignored.
 */
package Q0;

import com.mitator.applock.lock.PinLockActivity;
import com.unity3d.ads.UnityAds;

/** Interstitial loading of PinLockActivity: a loaded ad is shown when the screen unlocks. */
public class PinAdLoadListener implements UnityAds.LoadListener {

    private final PinLockActivity screen;

    public PinAdLoadListener(PinLockActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onAdLoaded(String placementId) {
        screen.isAdsShown = true;
    }

    @Override
    public void onAdFailedToLoad(String placementId, String message) {
        screen.isAdsShown = false;
    }
}
