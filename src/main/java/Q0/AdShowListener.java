/*
 * Moves PatternLockActivity on to MainActivity once its interstitial ends. The placement id is
 * ignored, so every placement leads to the same screen.
 */
package Q0;

import android.content.Intent;

import com.mitator.applock.MainActivity;
import com.mitator.applock.lock.PatternLockActivity;
import com.unity3d.ads.UnityAds;

/** The interstitial of PatternLockActivity: when it ends, however it ends, the app opens. */
public class AdShowListener implements UnityAds.ShowListener {

    private final PatternLockActivity screen;

    public AdShowListener(PatternLockActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onAdShowEnded(String placementId) {
        // This callback does not finish the lock screen itself.
        screen.startActivity(new Intent(screen, MainActivity.class));
    }
}
