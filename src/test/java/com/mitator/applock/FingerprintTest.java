/*
 * Runs both lock screens under Robolectric on a device with fingerprint hardware, a secure
 * keyguard and one enrolled fingerprint. The FingerprintManager's shadow lets a test deliver a
 * match and check the result, or show that no authentication was requested.
 */
package com.mitator.applock;

import static com.mitator.applock.Screens.opened;
import static com.mitator.applock.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.mitator.applock.lock.PatternLockActivity;
import com.mitator.applock.lock.PatternLockOverlayActivity;

import keystore.AndroidKeyStoreProvider;

import java.security.Security;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    private ShadowFingerprintManager fingerprints;

    /** A device with a secure lock screen, one enrolled fingerprint and its key store. */
    @Before
    public void enrolFingerprint() {
        // The provider is added before each test and removed after it, so every test sees it
        // installed exactly once.
        Security.addProvider(new AndroidKeyStoreProvider());
        Context app = RuntimeEnvironment.getApplication();
        // The shadow controls what FingerprintManager reports and delivers results to the pending
        // callback.
        fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        // One enrolled fingerprint makes hasEnrolledFingerprints true, which passes the last check
        // in FingerprintController.start.
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // Saves the pattern and marks the package locked under its name plus "pattern"; the
        // overlay test reads that flag.
        prefs().edit().putString("pass", "1235").putBoolean("com.example.mailpattern", true).commit();
    }

    @After
    public void removeKeyStore() {
        Security.removeProvider("AndroidKeyStore");
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // Both package extras are set, so one helper can start either screen.
        Intent intent = new Intent().putExtra("pkgname", "com.example.mail").putExtra("pk", "com.example.mail");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void fingerprintOpensTheAppFromTheOwnLock() {
        PatternLockActivity lock = start(PatternLockActivity.class);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.fingerprint_image).getVisibility());

        // Delivers a match to whichever callback the screen registered.
        fingerprints.authenticationSucceeds();

        assertTrue(opened(lock, MainActivity.class));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void fingerprintUnlocksTheOverlay() {
        PatternLockOverlayActivity lock = start(PatternLockOverlayActivity.class);

        fingerprints.authenticationSucceeds();

        // The package flag, which was true, reads false once the overlay unlocks.
        assertFalse(prefs().getBoolean("com.example.mailpattern", true));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void noListeningWhenFingerprintIsOff() {
        // With "fp" false, the screen is expected not to listen at all.
        prefs().edit().putBoolean("fp", false).commit();
        start(PatternLockOverlayActivity.class);

        // The shadow throws when no authentication is pending, so the throw shows that nothing was
        // requested.
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
    }
}
