/*
 * Handles taps on the pattern overlay's buttons. Only code 3 acts: it passes the locked package
 * from screen.pk to a new PatternLockActivity in recovery mode, then takes the overlay down.
 */
package I1;

import android.content.Intent;
import android.view.View;

import com.mitator.applock.lock.PatternLockActivity;
import com.mitator.applock.lock.PatternLockOverlayActivity;

/**
 * Click listener of the pattern overlay; code 3, the forgot-password button, opens the recovery
 * dialog on PatternLockActivity. The package stays locked.
 */
public class OverlayClickListener implements View.OnClickListener {

    private final PatternLockOverlayActivity screen;
    private final int code;

    public OverlayClickListener(PatternLockOverlayActivity screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        if (code != 3) {
            return;
        }
        screen.startActivity(new Intent(screen, PatternLockActivity.class)
                .putExtra("forgetpass", true)
                .putExtra("pkgname", screen.pk));
        // The overlay is a window-manager view, so it is removed here explicitly before the
        // activity finishes.
        screen.windowManager.removeView(screen.layout);
        screen.finish();
    }
}
