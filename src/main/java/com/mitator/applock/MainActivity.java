/*
 * Builds its whole layout in code: a single centred TextView showing the app_name string becomes
 * the content view.
 */
package com.mitator.applock;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** The launcher, and the screen that unlocking opens: a plain screen with the app's name. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setGravity(Gravity.CENTER);
        // The text becomes the only child of android.R.id.content.
        setContentView(name);
    }
}
