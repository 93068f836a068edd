/*
 * Checks that the manifest's launch intent resolves to MainActivity and that the screen it opens
 * shows the app name.
 */
package com.mitator.applock;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheAppsName() {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage reads the launcher entry from the app's manifest.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The name is read as the first child of the content frame, where setContentView placed
        // the TextView.
        TextView name = (TextView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("App Lock", name.getText().toString());
    }
}
