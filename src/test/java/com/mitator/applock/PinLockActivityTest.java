/*
 * Robolectric tests of the PIN lock screen. Digits are clicked by view id, the number of filled
 * dots is read from the dot drawables, and the outcome is read from the started intent. Every test
 * saves the PIN 2580 and the recovery answer "Rex" before building the activity, and the
 * forgetpass extra picks whether the screen opens on the recovery dialog.
 */
package com.mitator.applock;

import static com.mitator.applock.Screens.opened;
import static com.mitator.applock.Screens.prefs;
import static com.mitator.applock.Screens.wentHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.mitator.applock.lock.PinLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinLockActivityTest {

    private PinLockActivity start(boolean forgetpass) {
        prefs().edit().putString("pass", "2580").putString("answer", "Rex").commit();
        Intent intent = new Intent().putExtra("pkgname", "com.mitator.applock").putExtra("forgetpass", forgetpass);
        return Robolectric.buildActivity(PinLockActivity.class, intent).setup().get();
    }

    /**
     * Clicks each view id in turn; ids such as sevan and pinback are the layout's own.
     */
    private static void tap(PinLockActivity lock, int... keys) {
        for (int key : keys) {
            lock.findViewById(key).performClick();
        }
    }

    /**
     * Robolectric's drawable shadow records the resource a drawable was created from, so a dot
     * counts as filled only when it shows R.drawable.dot_filled.
     */
    private static int filledDots(PinLockActivity lock) {
        int filled = 0;
        for (ImageView dot : lock.ivPasscode) {
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.dot_filled) {
                filled++;
            }
        }
        return filled;
    }

    @Test
    public void rightPinOpensTheApp() {
        PinLockActivity lock = start(false);
        tap(lock, R.id.two, R.id.five, R.id.eight);
        // Three of the four digits fill three dots and start nothing yet; the fourth tap completes
        // 2580.
        assertEquals(3, filledDots(lock));

        tap(lock, R.id.zero);

        assertTrue(opened(lock, MainActivity.class));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void wrongPinEmptiesEveryDot() {
        PinLockActivity lock = start(false);
        // 2587 differs only in the last digit. Right after the fourth tap, with no looper idling,
        // the entry and all the dots are already empty.
        tap(lock, R.id.two, R.id.five, R.id.eight, R.id.sevan);

        assertEquals(0, filledDots(lock));
        assertEquals("", lock.pinEntered);
        assertFalse(lock.isFinishing());
    }

    @Test
    public void pinbackDeletesTheLastDigit() {
        PinLockActivity lock = start(false);
        // The first pinback hits an empty entry. Then 2, 5 and one more pinback leave "2".
        tap(lock, R.id.pinback, R.id.two, R.id.five, R.id.pinback);

        assertEquals("2", lock.pinEntered);
        assertEquals(1, filledDots(lock));
    }

    @Test
    public void backArrowGoesHome() {
        PinLockActivity lock = start(false);
        tap(lock, R.id.lock_pttrenpassback);
        assertTrue(wentHome(lock));
    }

    @Test
    public void recoveryDialogChecksTheAnswer() {
        PinLockActivity lock = start(true);
        View ok = ((View) lock.edtPass.getParent()).findViewById(R.id.One);

        // An empty answer sets an error on the field, and the wrong answer "Rover" leaves the
        // screen open.
        ok.performClick();
        assertNotNull(lock.edtPass.getError());
        lock.edtPass.setText("Rover");
        ok.performClick();
        assertFalse(lock.isFinishing());

        lock.edtPass.setText("Rex");
        ok.performClick();
        assertTrue(opened(lock, MainActivity.class));
        assertTrue(lock.isFinishing());
    }
}
