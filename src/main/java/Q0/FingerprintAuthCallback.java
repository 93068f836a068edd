/*
 * Turns a fingerprint match on the app's own lock screens into an unlock. The code picks which
 * activity type to cast to and call openNextActivity on, and that activity then finishes.
 */
package Q0;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.mitator.applock.lock.PatternLockActivity;
import com.mitator.applock.lock.PinLockActivity;

/**
 * Fingerprint callback of the app's own lock screens: a matched fingerprint unlocks as the right
 * pattern (code 0, PatternLockActivity) or the right PIN (code 1, PinLockActivity) does.
 */
public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    public final Context context;
    private final Activity activity;
    private final int code;

    public FingerprintAuthCallback(Context context, Activity activity, int code) {
        this.context = context;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The cast follows the code, so code 0 must come with a PatternLockActivity and code 1
        // with a PinLockActivity, or the cast throws.
        if (code == 0) {
            ((PatternLockActivity) activity).openNextActivity();
        } else if (code == 1) {
            ((PinLockActivity) activity).openNextActivity();
        } else {
            // Any other code leaves the screen open.
            return;
        }
        activity.finish();
    }
}
