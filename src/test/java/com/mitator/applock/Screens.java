/*
 * Helpers that let the lock screen tests seed the app's preferences, feed touch events to a
 * pattern view and read back the activities a screen started, all through Robolectric's
 * application and shadows.
 */
package com.mitator.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.mitator.applock.utills.LockPatternView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What the tests share: the app's preferences, drawing a pattern, the started activities. */
final class Screens {

    private Screens() {
    }

    static SharedPreferences prefs() {
        // The default preferences of the Robolectric application, the same store the tests seed
        // for the lock screens.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Drags a finger over the cells of the pattern ("1235789"), then lifts it. */
    static void draw(LockPatternView view, String pattern) {
        float[][] points = new float[pattern.length()][];
        for (int i = 0; i < pattern.length(); i++) {
            // Digits 1 to 9 map to cells 0 to 8 row by row, and each point is that cell's centre
            // at sixths of the size. For example, '7' is cell 6, column 0, row 2, so x is width/6
            // and y is 5*height/6. The view must already be laid out, since with a zero size every
            // point is 0,0.
            int cell = pattern.charAt(i) - '1';
            points[i] = new float[]{view.getWidth() * (cell % 3 * 2 + 1) / 6f, view.getHeight() * (cell / 3 * 2 + 1) / 6f};
        }
        long now = SystemClock.uptimeMillis();
        // An empty pattern throws here on points[0]. One timestamp serves every event, and the
        // move loop repeats the first point so the cell under the down is crossed too.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (float[] point : points) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, point[0], point[1], 0));
        }
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    /** Lets a shown wrong input play out. */
    static void waitASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns from Robolectric's queue. So opened and wentHome
        // each consume one start, and a second check sees the next start or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static boolean opened(Activity activity, Class<?> screen) {
        Intent next = nextStarted(activity);
        return next != null && next.getComponent().getClassName().equals(screen.getName());
    }

    static boolean wentHome(Activity activity) {
        Intent next = nextStarted(activity);
        return next != null && next.hasCategory(Intent.CATEGORY_HOME);
    }
}
