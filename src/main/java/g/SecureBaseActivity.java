package g;

import android.app.Activity;

/** Base of the PIN lock screens. */
public class SecureBaseActivity extends Activity {
}
