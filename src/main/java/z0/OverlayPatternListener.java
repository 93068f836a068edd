/*
 * Checks a pattern drawn on the pattern overlay against the saved "pass". A match calls
 * finishedUnlock; a miss plays a sound, vibrates and marks the view wrong.
 */
package z0;

import com.mitator.applock.lock.PatternLockOverlayActivity;
import com.mitator.applock.utills.LockPatternView;

/** Pattern listener of the pattern overlay; code 9 checks the pattern against "pass". */
public class OverlayPatternListener implements LockPatternView.OnPatternListener {

    private final PatternLockOverlayActivity screen;
    private final int code;

    public OverlayPatternListener(PatternLockOverlayActivity screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    @Override
    public void onPatternDetected(String pattern) {
        if (code != 9) {
            return;
        }
        if (pattern.equals(screen.preferences.getString("pass", null))) {
            screen.finishedUnlock();
        } else {
            // Plays soundID once at full volume on both sides and at normal rate; the vibration
            // lasts 200 ms.
            screen.soundPool.play(screen.soundID, 1, 1, 1, 0, 1);
            screen.vibrator.vibrate(200);
            screen.patternLockView.showWrong();
        }
    }
}
