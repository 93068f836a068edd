/*
 * Routes PatternLockActivity's button taps by code; any code other than 0 or 1 does nothing.
 */
package Q0;

import android.content.Intent;
import android.view.View;

import com.mitator.applock.lock.PatternLockActivity;

/**
 * Click listener of PatternLockActivity; the code picks the action: 0, the forgot-password button,
 * opens the screen again with its recovery dialog; 1, the back arrow, does what Back does.
 */
public class LockClickListener implements View.OnClickListener {

    private final PatternLockActivity screen;
    private final int code;

    public LockClickListener(PatternLockActivity screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        if (code == 0) {
            // A fresh instance carries forgetpass and the package name, and this one finishes so
            // that only the recovery copy remains.
            screen.startActivity(new Intent(screen, PatternLockActivity.class)
                    .putExtra("forgetpass", true)
                    .putExtra("pkgname", screen.pkgName));
            screen.finish();
        } else if (code == 1) {
            screen.onBackPressed();
        }
    }
}
