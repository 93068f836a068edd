/*
 * Drives PinLockActivity's keypad using PinClickListener's digit and dot helpers on
 * screen.pinEntered and screen.ivPasscode. Once there are as many digits as dots, it compares them
 * with the saved "pass". A right PIN, or a right recovery answer, opens the next activity and
 * finishes the screen.
 */
package Q0;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.mitator.applock.dialogs.DialogConfirmListener;
import com.mitator.applock.listeners.PinClickListener;
import com.mitator.applock.lock.PinLockActivity;

/**
 * Click listener of PinLockActivity; the code picks the action: 0, the back arrow; 1, pinback;
 * 2, a digit key; 3, the forgot-password button; 4, the recovery dialog's confirm button.
 */
public class PinButtonListener implements View.OnClickListener {

    private final PinLockActivity screen;
    private final int code;

    public PinButtonListener(PinLockActivity screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        switch (code) {
            case 0:
                screen.onBackPressed();
                break;
            case 1:
                screen.pinEntered = PinClickListener.deleteDigit(screen.pinEntered, screen.ivPasscode);
                break;
            case 2:
                screen.pinEntered = PinClickListener.addDigit(
                        screen.pinEntered, screen.digitForButton(view), screen.ivPasscode);
                // Checks when the last dot fills: with four dots, taps one to three only fill dots
                // and the fourth compares.
                if (screen.pinEntered.length() == screen.ivPasscode.length) {
                    checkPin();
                }
                break;
            case 3:
                screen.startActivity(new Intent(screen, PinLockActivity.class)
                        .putExtra("forgetpass", true)
                        .putExtra("pkgname", screen.pkgName));
                // Finishing here leaves only the recovery copy of the screen.
                screen.finish();
                break;
            case 4:
                if (DialogConfirmListener.isRightAnswer(screen.edtPass, screen.preferences)) {
                    unlock();
                }
                break;
            default:
                break;
        }
    }

    private void checkPin() {
        // A missing saved PIN reads as null, which no entry equals.
        if (screen.pinEntered.equals(screen.preferences.getString("pass", null))) {
            unlock();
            return;
        }
        for (ImageView dot : screen.ivPasscode) {
            dot.startAnimation(screen.animShake);
        }
        // The dots are emptied and the entry reset at once, while the shake still plays, so the
        // next tap starts a new PIN.
        PinClickListener.clearDots(screen.ivPasscode);
        screen.pinEntered = "";
    }

    private void unlock() {
        screen.openNextActivity();
        screen.finish();
    }
}
