/*
 * Shows a full-screen PIN keypad over a locked app as a window added through the WindowManager,
 * with the activity managing that window's lifetime. onCreate builds the overlay, shows the locked
 * package's icon, wires the ten digit keys, the back key and the nDone key to listeners, and keeps
 * four dot views for showing PIN progress. onResume and onPause start and stop fingerprint
 * reading, which reports through one shared handler. dismissLock and onDestroy both remove the
 * overlay, so each guards against removing a view that is no longer attached.
 */
package com.mitator.applock.lock;

import com.mitator.applock.events.ActivityEventHandler;

import com.mitator.applock.dialogs.DialogConfirmListener;

import com.mitator.applock.listeners.PinClickListener;

import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitator.applock.R;
import com.mitator.applock.utills.CircleRippleLayout;

import com.mitator.applock.fingerprint.FingerprintController;

import g.SecureBaseActivity;

/**
 * The public fields are state shared with the listener and handler objects built in onCreate,
 * which each receive this activity.
 */
public class PinLockOverlayActivity extends SecureBaseActivity {

    public String packageName;
    public LinearLayout pinLayout;
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;
    public WindowManager windowManager;
    public RelativeLayout relativeLayout;
    public String enteredPin = "";
    public ImageView[] pinDots;
    public Animation animation;
    public boolean isBusy = false;
    public KeyguardManager.KeyguardLock keyguardLock;
    public FingerprintController fingerprintController;
    public static final int FIRST_DOT = 0;

    /**
     * Built once with the activity, so every FingerprintController created in onResume reports to
     * the same handler instance.
     */
    public final ActivityEventHandler fingerprintCallback = new ActivityEventHandler(this, 8);

    /**
     * Maps a digit key to its digit by comparing view ids, so all ten keys can share one listener;
     * any other view, such as nBack or nDone, gives null.
     */
    public final String getDigitForView(View view) {
        if (view.getId() == R.id.n0) {
            return "0";
        } else if (view.getId() == R.id.n1) {
            return "1";
        } else if (view.getId() == R.id.n2) {
            return "2";
        } else if (view.getId() == R.id.n3) {
            return "3";
        } else if (view.getId() == R.id.n4) {
            return "4";
        } else if (view.getId() == R.id.n5) {
            return "5";
        } else if (view.getId() == R.id.n6) {
            return "6";
        } else if (view.getId() == R.id.n7) {
            return "7";
        } else if (view.getId() == R.id.n8) {
            return "8";
        } else if (view.getId() == R.id.n9) {
            return "9";
        }
        return null;
    }

    // Removes the overlay, clears the package's lock flag and closes the activity.
    public final void dismissLock() {
        try {
            if (relativeLayout != null) {
                // removeView throws if the view is not attached, and the empty catch lets the flag
                // write and finish still run in that case.
                windowManager.removeView(relativeLayout);
            } else {
                relativeLayout = null;
            }
        } catch (Exception ignored) {
        }
        // The key is the package name with "pattern" appended, so "com.example.mail" clears
        // "com.example.mailpattern".
        editor.putBoolean(packageName + "pattern", false);
        editor.commit();
        editor.apply();
        finish();
        // Called right after finish so these two animations replace the default exit transition.
        overridePendingTransition(R.anim.my_stay_anim, R.anim.my_stay_anim2_5);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // onDestroy re-enables the keyguard.
        keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock(KEYGUARD_SERVICE);
        keyguardLock.disableKeyguard();

        relativeLayout = new RelativeLayout(getApplicationContext());
        View.inflate(getApplicationContext(), R.layout.activity_lock, relativeLayout);

        // From API 26 on, apps must use TYPE_APPLICATION_OVERLAY for overlays, so
        // TYPE_SYSTEM_ERROR is used only on older releases; both get the same flags and a
        // translucent format.
        WindowManager.LayoutParams layoutParams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        PixelFormat.TRANSLUCENT)
                : new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        PixelFormat.TRANSLUCENT);
        // The overlay belongs to the application context's WindowManager rather than the
        // activity's window, so it stays on screen until removeView is called explicitly.
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // The same parameters are applied to the activity's own window as well as to the overlay
        // added later.
        getWindow().setAttributes(layoutParams);

        pinLayout = relativeLayout.findViewById(R.id.L1);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // The "pk" intent extra takes priority; the stored "pk" preference is the fallback, and ""
        // when neither is set.
        packageName = getIntent().getStringExtra("pk");
        if (packageName == null)
            packageName = preferences.getString("pk", "");

        animation = AnimationUtils.loadAnimation(this, R.anim.error_shake);

        Drawable appIcon = null;

        TextView textView = relativeLayout.findViewById(R.id.t1);
        SpannableString ss = new SpannableString(getApplicationContext().getString(R.string.app_lock_text));
        // Colors only the first character red, so the string resource must have at least one
        // character or setSpan throws.
        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, 0);
        textView.setText(ss, TextView.BufferType.SPANNABLE);

        ImageView imageView = relativeLayout.findViewById(R.id.unlocker);

        try {
            // For an unknown or empty package name this throws NameNotFoundException, appIcon
            // stays null, and setImageDrawable(null) below leaves the icon view empty.
            appIcon = getApplicationContext().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            imageView.setImageDrawable(appIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView imageView2 = relativeLayout.findViewById(R.id.imageView);
        imageView2.setVisibility(View.INVISIBLE);

        CircleRippleLayout back = relativeLayout.findViewById(R.id.nBack);
        back.setOnClickListener(new PinClickListener(this, 0));

        CircleRippleLayout close = relativeLayout.findViewById(R.id.nDone);
        close.setOnClickListener(new DialogConfirmListener(this, 3));

        ImageView dot1 = relativeLayout.findViewById(R.id.dot1);
        ImageView dot2 = relativeLayout.findViewById(R.id.dot2);
        ImageView dot3 = relativeLayout.findViewById(R.id.dot3);
        ImageView dot4 = relativeLayout.findViewById(R.id.dot4);
        // Exactly four dots, filled in order with FIRST_DOT at index 0 and dot4 at index 3.
        pinDots = new ImageView[4];
        pinDots[FIRST_DOT] = dot1;
        pinDots[1] = dot2;
        pinDots[2] = dot3;
        pinDots[3] = dot4;

        final View.OnClickListener listener;

        // One listener instance serves all ten digit keys.
        listener = new PinClickListener(this, 1);

        CircleRippleLayout b1 = relativeLayout.findViewById(R.id.n1);
        b1.setOnClickListener(listener);
        CircleRippleLayout b2 = relativeLayout.findViewById(R.id.n2);
        b2.setOnClickListener(listener);
        CircleRippleLayout b3 = relativeLayout.findViewById(R.id.n3);
        b3.setOnClickListener(listener);
        CircleRippleLayout b4 = relativeLayout.findViewById(R.id.n4);
        b4.setOnClickListener(listener);
        CircleRippleLayout b5 = relativeLayout.findViewById(R.id.n5);
        b5.setOnClickListener(listener);
        CircleRippleLayout b6 = relativeLayout.findViewById(R.id.n6);
        b6.setOnClickListener(listener);
        CircleRippleLayout b7 = relativeLayout.findViewById(R.id.n7);
        b7.setOnClickListener(listener);
        CircleRippleLayout b8 = relativeLayout.findViewById(R.id.n8);
        b8.setOnClickListener(listener);
        CircleRippleLayout b9 = relativeLayout.findViewById(R.id.n9);
        b9.setOnClickListener(listener);
        CircleRippleLayout b0 = relativeLayout.findViewById(R.id.n0);
        b0.setOnClickListener(listener);

        // The overlay becomes visible only here, after every view has been found and wired.
        windowManager.addView(relativeLayout, layoutParams);

        // Hides both system bars and keeps them hidden; the sticky immersive mode only shows them
        // briefly on a swipe.
        relativeLayout.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public final void onResume() {
        // Fingerprint unlock is on unless "fp" is explicitly false. A new controller is started on
        // every resume, stopped on pause, and reports through the one shared fingerprintCallback.
        if (preferences.getBoolean("fp", true)) {

            // A fresh controller on each resume replaces the field, so the one stopped in onPause
            // is not reused.
            fingerprintController = new FingerprintController(this, 10);
            fingerprintController.listener = fingerprintCallback;

            fingerprintController.start();
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        // The field stays null when "fp" is false, since no controller was ever created.
        if (fingerprintController != null) {
            fingerprintController.stop();
        }
        super.onPause();
    }

    // An overlay that dismissLock or nDone has not removed, after a rotation say, goes with the
    // activity.
    @Override
    public final void onDestroy() {
        // getParent is null once the view has left its window, so this skips the overlay after
        // dismissLock has removed it and avoids a second removeView.
        if (relativeLayout.getParent() != null) {
            windowManager.removeView(relativeLayout);
        }
        // Re-enables through the same KeyguardLock object that disabled the keyguard in onCreate.
        keyguardLock.reenableKeyguard();
        super.onDestroy();
    }
}
