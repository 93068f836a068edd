/*
 * Handles confirm taps for two screens by code. Code 2 checks PatternLockActivity's recovery field
 * with isRightAnswer and unlocks on a match; code 3 sends the PIN overlay home through
 * KeyPressListener.leave. PinButtonListener shares isRightAnswer, so both recovery dialogs compare
 * against the same saved "answer".
 */
package com.mitator.applock.dialogs;

import Q0.KeyPressListener;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.mitator.applock.R;
import com.mitator.applock.lock.PatternLockActivity;
import com.mitator.applock.lock.PinLockOverlayActivity;

/**
 * Confirm buttons; the code picks the action: 2, the recovery dialog of PatternLockActivity;
 * 3, nDone of PinLockOverlayActivity, which leaves the lock for the home screen.
 */
public class DialogConfirmListener implements View.OnClickListener {

    private final Activity activity;
    private final int code;

    public DialogConfirmListener(Activity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        if (code == 2) {
            PatternLockActivity screen = (PatternLockActivity) activity;
            // A wrong answer leaves the dialog open, and isRightAnswer has already put the error
            // on the field.
            if (isRightAnswer(screen.edtPass, screen.preferences)) {
                screen.openNextActivity();
                screen.finish();
            }
        } else if (code == 3) {
            PinLockOverlayActivity screen = (PinLockOverlayActivity) activity;
            KeyPressListener.leave(screen, screen.windowManager, screen.relativeLayout);
        }
    }

    /** True when the field holds the saved recovery answer; otherwise the field shows an error. */
    public static boolean isRightAnswer(EditText field, SharedPreferences preferences) {
        String answer = field.getText().toString();
        // An empty field fails before any comparison, and a missing saved answer is null, which no
        // text equals.
        if (!answer.isEmpty() && answer.equals(preferences.getString("answer", null))) {
            return true;
        }
        field.setError(field.getContext().getString(R.string.wrong_answer));
        return false;
    }
}
