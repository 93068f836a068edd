/*
 * Robolectric tests that build the pattern lock screen for the app's own package and check what
 * each input leads to. A right pattern opens MainActivity and finishes, a wrong one is cleared
 * after a second, a missing pattern finishes at once, the back arrow goes home, and the forgot
 * flow reopens or unlocks. Each test saves the pattern, and for recovery the answer, before
 * building, since Robolectric starts every test with empty preferences. Outcomes are read from the
 * intents the activity started, through Screens.
 */
package com.mitator.applock;

import static com.mitator.applock.Screens.draw;
import static com.mitator.applock.Screens.nextStarted;
import static com.mitator.applock.Screens.opened;
import static com.mitator.applock.Screens.prefs;
import static com.mitator.applock.Screens.wentHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mitator.applock.lock.PatternLockActivity;
import com.unity3d.services.banners.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternLockActivityTest {

    /**
     * setup drives the activity through create, start and resume, so its views are built before a
     * test touches them.
     */
    private PatternLockActivity start(Intent intent) {
        return Robolectric.buildActivity(PatternLockActivity.class, intent.putExtra("pkgname", "com.mitator.applock"))
                .setup().get();
    }

    private PatternLockActivity start() {
        // Digits name cells of the 3x3 grid row by row, as Screens.draw maps them. commit writes
        // synchronously, so the value is in place before the activity is created.
        prefs().edit().putString("pass", "1235789").commit();
        return start(new Intent());
    }

    @Test
    public void rightPatternOpensTheAppThroughTheInterstitial() {
        PatternLockActivity lock = start();
        assertTrue(lock.isAdsShown);
        ViewGroup banner = lock.findViewById(R.id.bannerContainerLayoutPatternactivity);
        assertTrue(banner.getChildAt(0) instanceof BannerView);

        // Nothing idles the looper between drawing and the checks, because the stub UnityAds ends
        // a show at once.
        draw(lock.lockPatternView, "1235789");

        assertTrue(opened(lock, MainActivity.class));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void wrongPatternIsClearedAndTheScreenStays() {
        PatternLockActivity lock = start();

        draw(lock.lockPatternView, "1235");
        assertEquals("1235", lock.lockPatternView.getPattern());
        // The wrong pattern stays on the view until the main looper's clock moves a second on.
        Screens.waitASecond();

        assertEquals("", lock.lockPatternView.getPattern());
        assertFalse(lock.isFinishing());
        // null here means no activity was started.
        assertEquals(null, nextStarted(lock));
    }

    @Test
    public void withNoSavedPatternTheScreenFinishes() {
        // No pattern is saved in this test.
        assertTrue(start(new Intent()).isFinishing());
    }

    @Test
    public void backArrowGoesHome() {
        PatternLockActivity lock = start();
        lock.findViewById(R.id.lock_pttrenpassback).performClick();
        assertTrue(wentHome(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgotButtonReopensTheScreenWithTheRecoveryDialog() {
        PatternLockActivity lock = start();
        lock.findViewById(R.id.circle_ripple_pattenactivity).performClick();

        // nextStarted takes the first queued intent. The recovery screen is this same activity
        // started again with forgetpass set.
        Intent next = nextStarted(lock);
        assertEquals(PatternLockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("forgetpass", false));
        assertEquals("com.mitator.applock", next.getStringExtra("pkgname"));
    }

    @Test
    public void recoveryAnswerOpensTheApp() {
        prefs().edit().putString("pass", "1235789").putString("answer", "Rex").commit();
        PatternLockActivity lock = start(new Intent().putExtra("forgetpass", true));
        // The OK button is searched from the answer field's parent, the layout that holds both,
        // rather than from the activity.
        View ok = ((View) lock.edtPass.getParent()).findViewById(R.id.One);

        lock.edtPass.setText("Rex");
        ok.performClick();

        assertTrue(opened(lock, MainActivity.class));
        assertTrue(lock.isFinishing());
    }
}
