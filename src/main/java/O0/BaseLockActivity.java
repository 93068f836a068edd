/*
 * Gives the pattern screens a public LockPatternView field that outside listeners read directly.
 */
package O0;

import android.app.Activity;

import com.mitator.applock.utills.LockPatternView;

/** Base of the pattern lock screens; the screen sets the pattern view that its listener reads. */
public class BaseLockActivity extends Activity {

    public LockPatternView lockPatternView;
}
