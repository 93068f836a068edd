/*
 * Exercises the pattern and PIN overlays end to end. Each test saves the PIN or pattern and a lock
 * flag, starts an overlay with the package in "pk", acts through its views, then checks the window
 * manager, the flag and whether the screen finished. The flag staying true means the package is
 * still locked.
 */
package com.mitator.applock;

import static com.mitator.applock.Screens.draw;
import static com.mitator.applock.Screens.nextStarted;
import static com.mitator.applock.Screens.prefs;
import static com.mitator.applock.Screens.wentHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.mitator.applock.lock.PatternLockActivity;
import com.mitator.applock.lock.PatternLockOverlayActivity;
import com.mitator.applock.lock.PinLockOverlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OverlayLockTest {

    /**
     * The lock flag's key is this package name plus "pattern".
     */
    private static final String LOCKED = "com.example.mail";

    @Before
    public void lockAnApp() {
        // "1235" serves both as the pattern's cells and as the PIN's digits.
        prefs().edit().putString("pass", "1235").putBoolean(LOCKED + "pattern", true).commit();
    }

    /**
     * setup drives the screen through create, start and resume, so the overlay is already added
     * when a test begins.
     */
    private static <T extends Activity> ActivityController<T> run(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("pk", LOCKED)).setup();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return run(screen).get();
    }

    private static boolean shown(Activity lock, View overlay) {
        // The shadow of the application's window manager lists the views currently added, so a
        // test can check that a view was removed.
        ShadowWindowManagerImpl windows = Shadow.extract(lock.getApplicationContext().getSystemService(Activity.WINDOW_SERVICE));
        return windows.getViews().contains(overlay);
    }

    private static boolean locked() {
        // Defaults to false, so a missing flag counts as unlocked.
        return prefs().getBoolean(LOCKED + "pattern", false);
    }

    @Test
    public void rightPatternUnlocksTheAppAndTheKeyguardComesBack() {
        ActivityController<PatternLockOverlayActivity> screen = run(PatternLockOverlayActivity.class);
        PatternLockOverlayActivity lock = screen.get();
        // While the overlay shows, the keyguard lock reports disabled; destroying the screen must
        // enable it again.
        ShadowKeyguardLock keyguard = Shadow.extract(lock.getSystemService(KeyguardManager.class).newKeyguardLock("test"));
        assertTrue(shown(lock, lock.layout));
        assertFalse(keyguard.isEnabled());

        // Draws cells 1, 2, 3 and 5 on the view, matching the saved pattern.
        draw(lock.patternLockView, "1235");

        assertFalse(locked());
        assertFalse(shown(lock, lock.layout));
        assertTrue(lock.isFinishing());
        screen.destroy();
        assertTrue(keyguard.isEnabled());
    }

    @Test
    public void wrongPatternBeepsVibratesAndIsCleared() {
        PatternLockOverlayActivity lock = start(PatternLockOverlayActivity.class);

        draw(lock.patternLockView, "1478");

        // The wrong-pattern path plays the beep resource and starts the vibrator.
        assertTrue(shadowOf(lock.soundPool).wasResourcePlayed(R.raw.beep));
        assertTrue(shadowOf(lock.vibrator).isVibrating());
        // Waits past the view's 600 ms wrong-pattern delay, after which the pattern is empty.
        Screens.waitASecond();
        assertEquals("", lock.patternLockView.getPattern());
        assertTrue(locked());
    }

    @Test
    public void backKeyGoesHomeAndTheAppStaysLocked() {
        PatternLockOverlayActivity lock = start(PatternLockOverlayActivity.class);

        // Both the press and the release are sent, since only the release leaves.
        lock.layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(wentHome(lock));
        assertFalse(shown(lock, lock.layout));
        assertTrue(lock.isFinishing());
        assertTrue(locked());
    }

    @Test
    public void forgotButtonOpensTheRecoveryDialogForTheApp() {
        PatternLockOverlayActivity lock = start(PatternLockOverlayActivity.class);

        // Taps the forgot-password button.
        lock.layout.findViewById(R.id.circle_ripple_pattenactivity).performClick();

        Intent next = nextStarted(lock);
        assertEquals(PatternLockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("forgetpass", false));
        assertEquals(LOCKED, next.getStringExtra("pkgname"));
        assertFalse(shown(lock, lock.layout));
        assertTrue(locked());
    }

    private static void tap(PinLockOverlayActivity lock, int... keys) {
        for (int key : keys) {
            lock.relativeLayout.findViewById(key).performClick();
        }
    }

    @Test
    public void rightPinUnlocksTheApp() {
        PinLockOverlayActivity lock = start(PinLockOverlayActivity.class);
        assertTrue(shown(lock, lock.relativeLayout));

        // 9 is typed and then deleted with nBack; 1, 2, 3, 5 then fill the fourth dot with the
        // right PIN.
        tap(lock, R.id.n9, R.id.nBack, R.id.n1, R.id.n2, R.id.n3, R.id.n5);

        assertFalse(locked());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void recreatedPinOverlayTakesTheOldOnesPlace() {
        ActivityController<PinLockOverlayActivity> screen = run(PinLockOverlayActivity.class);
        View old = screen.get().relativeLayout;

        // Recreation builds a new overlay view; the old one must be gone from the window manager
        // and the new one shown.
        screen.recreate();

        assertFalse(shown(screen.get(), old));
        assertTrue(shown(screen.get(), screen.get().relativeLayout));
    }

    @Test
    public void wrongPinShakesIgnoresKeysThenEmptiesTheDots() {
        PinLockOverlayActivity lock = start(PinLockOverlayActivity.class);

        // Four digits fill the dots and the wrong PIN starts the shake. The fifth tap arrives
        // while busy and is dropped, so the entry stays "1234".
        tap(lock, R.id.n1, R.id.n2, R.id.n3, R.id.n4, R.id.n5);
        assertTrue(lock.isBusy);
        assertEquals("1234", lock.enteredPin);
        // After the shake's delayed reset, the entry is empty and every dot shows dot_empty.
        Screens.waitASecond();

        assertEquals("", lock.enteredPin);
        for (ImageView dot : lock.pinDots) {
            assertEquals(R.drawable.dot_empty, shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
        assertTrue(locked());
        assertFalse(lock.isFinishing());
    }

    @Test
    public void closeGoesHomeAndTheAppStaysLocked() {
        PinLockOverlayActivity lock = start(PinLockOverlayActivity.class);

        // nDone is the close button, handled by DialogConfirmListener with code 3.
        tap(lock, R.id.nDone);

        assertTrue(wentHome(lock));
        assertFalse(shown(lock, lock.relativeLayout));
        assertTrue(lock.isFinishing());
        assertTrue(locked());
    }
}
