/*
 * One handler serves both as a pattern listener and as FingerprintController's listener. The code
 * fixes which screen the activity is cast to, and events for other codes are ignored.
 */
package com.mitator.applock.events;

import android.app.Activity;

import com.mitator.applock.lock.PatternLockActivity;
import com.mitator.applock.lock.PatternLockOverlayActivity;
import com.mitator.applock.lock.PinLockOverlayActivity;
import com.mitator.applock.utills.LockPatternView;

/**
 * Events of the lock screens; the code picks the action: 6, the pattern drawn on
 * PatternLockActivity; 7 and 8, a fingerprint read on the pattern and the PIN overlay.
 */
public class ActivityEventHandler implements LockPatternView.OnPatternListener {

    private final Activity activity;
    private final int code;

    public ActivityEventHandler(Activity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onPatternDetected(String pattern) {
        if (code != 6) {
            return;
        }
        PatternLockActivity screen = (PatternLockActivity) activity;
        // The drawn cell numbers are compared as a string with the saved "pass"; a missing one is
        // null and never matches.
        if (pattern.equals(screen.preferences.getString("pass", null))) {
            screen.openNextActivity();
            screen.finish();
        } else {
            // A wrong pattern turns red and the view clears it after its delay; the screen stays
            // open.
            screen.lockPatternView.showWrong();
        }
    }

    /** A fingerprint was read and matched: the overlay unlocks. */
    public void onFingerprintSuccess() {
        if (code == 7) {
            ((PatternLockOverlayActivity) activity).finishedUnlock();
        } else if (code == 8) {
            ((PinLockOverlayActivity) activity).dismissLock();
        }
    }
}
