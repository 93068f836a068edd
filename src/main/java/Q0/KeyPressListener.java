/*
 * Lets Back leave a pattern overlay without unlocking. The key listener reacts on key release, and
 * the static leave method, which DialogConfirmListener also uses, sends the user home, removes the
 * overlay view and finishes the screen.
 */
package Q0;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.mitator.applock.lock.PatternLockOverlayActivity;

/** Key listener of the pattern overlay: Back leaves the lock for the home screen. */
public class KeyPressListener implements View.OnKeyListener {

    private final PatternLockOverlayActivity screen;

    public KeyPressListener(PatternLockOverlayActivity screen) {
        this.screen = screen;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Other keys return false, so the view handles them normally.
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            leave(screen, screen.windowManager, screen.layout);
        }
        // Both the press and the release of Back are consumed, but only the release leaves, so one
        // press acts once.
        return true;
    }

    /** Opens the home screen, removes the overlay and finishes; the package stays locked. */
    public static void leave(Activity screen, WindowManager windowManager, View overlay) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        screen.startActivity(home);
        windowManager.removeView(overlay);
        screen.finish();
    }
}
