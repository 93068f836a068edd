/*
 * Wraps FingerprintManager for the overlay screens. start checks the device and permission, then
 * authenticates with this object as the callback; stop cancels through the saved
 * CancellationSignal. Successes go to the listener field, which must be set before a match
 * arrives.
 */
package com.mitator.applock.fingerprint;

import a.PermissionHelper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.mitator.applock.events.ActivityEventHandler;

/**
 * Fingerprint listening of the overlay lock screens: a matched fingerprint goes to listener.
 * After the given number of failed reads it stops listening.
 */
public class FingerprintController extends FingerprintManager.AuthenticationCallback {

    public ActivityEventHandler listener;
    private final Context context;
    /**
     * With 3, the third failed read cancels listening; zero or less cancels on the first failure.
     */
    private final int failuresAllowed;
    /**
     * Counts across all reads of this instance; nothing in this class resets it.
     */
    private int failures;
    private CancellationSignal cancellationSignal;

    public FingerprintController(Context context, int failuresAllowed) {
        this.context = context;
        this.failuresAllowed = failuresAllowed;
    }

    /** Listens when the device has fingerprint hardware and a fingerprint, and USE_FINGERPRINT is granted. */
    public void start() {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        if (manager == null
                || PermissionHelper.checkPermission(context, Manifest.permission.USE_FINGERPRINT)
                        != PackageManager.PERMISSION_GRANTED
                || !manager.isHardwareDetected()
                || !manager.hasEnrolledFingerprints()) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        // Passes no crypto object, flags 0 and no handler. A new signal on each start lets stop
        // cancel the latest request.
        manager.authenticate(null, cancellationSignal, 0, this, null);
    }

    /** Stops listening, as when the screen pauses. */
    public void stop() {
        // Null when start returned early, so there is nothing to cancel.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listener.onFingerprintSuccess();
    }

    @Override
    public void onAuthenticationFailed() {
        failures++;
        if (failures >= failuresAllowed) {
            cancellationSignal.cancel();
        }
    }
}
