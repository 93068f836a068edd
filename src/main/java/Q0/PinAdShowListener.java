/*
 * Sends PinLockActivity on to MainActivity when its interstitial ends, whatever the placement.
 * This callback does not finish the lock screen.
 */
package Q0;

import android.content.Intent;

import com.mitator.applock.MainActivity;
import com.mitator.applock.lock.PinLockActivity;
import com.unity3d.ads.UnityAds;

/** The interstitial of PinLockActivity: when it ends, however it ends, the app opens. */
public class PinAdShowListener implements UnityAds.ShowListener {

    private final PinLockActivity screen;

    public PinAdShowListener(PinLockActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onAdShowEnded(String placementId) {
        screen.startActivity(new Intent(screen, MainActivity.class));
    }
}
