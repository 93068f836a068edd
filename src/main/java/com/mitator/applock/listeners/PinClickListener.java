/*
 * Runs the PIN overlay's keypad on state shared with the screen: enteredPin holds the digits,
 * pinDots shows them as filled dots, and isBusy blocks input during the shake. PinButtonListener
 * also uses the static addDigit, deleteDigit and clearDots helpers for PinLockActivity.
 */
package com.mitator.applock.listeners;

import android.view.View;
import android.widget.ImageView;

import com.mitator.applock.R;
import com.mitator.applock.lock.PinLockOverlayActivity;

/**
 * Click listener of the PIN overlay's keypad; the code picks the action: 0, nBack deletes the
 * last digit; 1, a digit key. The fourth digit checks the PIN; a wrong one shakes the dots and
 * is cleared when the shake ends, and keys are ignored until then.
 */
public class PinClickListener implements View.OnClickListener {

    private final PinLockOverlayActivity screen;
    private final int code;

    public PinClickListener(PinLockOverlayActivity screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        // While a wrong PIN is shaking, both delete and digit taps are dropped.
        if (screen.isBusy) {
            return;
        }
        if (code == 0) {
            screen.enteredPin = deleteDigit(screen.enteredPin, screen.pinDots);
        } else if (code == 1) {
            screen.enteredPin = addDigit(screen.enteredPin, screen.getDigitForView(view), screen.pinDots);
            // With four dots, taps one to three only fill dots and the fourth checks.
            if (screen.enteredPin.length() < screen.pinDots.length) {
                return;
            }
            if (screen.enteredPin.equals(screen.preferences.getString("pass", null))) {
                screen.dismissLock();
                return;
            }
            // Busy is set before the delayed reset is posted, so taps during the shake, such as a
            // fifth digit, change nothing.
            screen.isBusy = true;
            screen.pinLayout.startAnimation(screen.animation);
            screen.pinLayout.postDelayed(() -> {
                clearDots(screen.pinDots);
                screen.enteredPin = "";
                screen.isBusy = false;
            }, screen.animation.getDuration());
        }
    }

    /** Adds the digit and fills its dot; with no digit, or every dot filled, nothing changes. */
    public static String addDigit(String entered, String digit, ImageView[] dots) {
        if (digit == null || entered.length() >= dots.length) {
            return entered;
        }
        // The new digit's dot index is the old length: with "12" entered, dots[2] fills and "123"
        // comes back.
        dots[entered.length()].setImageResource(R.drawable.dot_filled);
        return entered + digit;
    }

    /** Deletes the last digit and empties its dot. */
    public static String deleteDigit(String entered, ImageView[] dots) {
        if (entered.isEmpty()) {
            return entered;
        }
        // Mirror of addDigit: with "123", dots[2] empties and "12" comes back; an empty entry is
        // returned as is.
        dots[entered.length() - 1].setImageResource(R.drawable.dot_empty);
        return entered.substring(0, entered.length() - 1);
    }

    public static void clearDots(ImageView[] dots) {
        for (ImageView dot : dots) {
            dot.setImageResource(R.drawable.dot_empty);
        }
    }
}
