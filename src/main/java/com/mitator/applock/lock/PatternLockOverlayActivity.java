/*
 * Shows the pattern lock as a full-screen system overlay window instead of as the activity's own
 * content, for the package named by the "pk" extra or, failing that, by the saved "pk" preference.
 * onCreate disables the keyguard, inflates the pattern layout into a RelativeLayout, sets up
 * listeners, sound and vibration, and adds that layout through WindowManager. While the activity
 * is resumed, a FingerprintController sends its results to patternFingerprintListener.
 * finishedUnlock removes the overlay, clears the "<pk>pattern" preference and finishes. onDestroy
 * removes any overlay that is still attached, re-enables the keyguard and releases the SoundPool.
 */
package com.mitator.applock.lock;

import I1.OverlayClickListener;

import com.mitator.applock.events.ActivityEventHandler;

import O0.BaseLockActivity;

import com.mitator.applock.fingerprint.FingerprintController;

import Q0.KeyPressListener;

import z0.OverlayPatternListener;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitator.applock.R;
import com.mitator.applock.utills.CircleRippleLayout;
import com.mitator.applock.utills.LockPatternView;

public class PatternLockOverlayActivity extends BaseLockActivity {
    public static final int TITLE_SPAN_START = 0;
    public RelativeLayout layout;
    /**
     * Application-context WindowManager that holds the overlay; finishedUnlock and onDestroy
     * remove the view through this same instance.
     */
    public WindowManager windowManager;
    public LockPatternView patternLockView;
    /**
     * Locked package name; also the prefix of the preference key written in finishedUnlock.
     */
    public String pk;
    public ImageView image;
    public Vibrator vibrator;
    public SoundPool soundPool;
    public KeyguardManager.KeyguardLock mKeyguardLock;
    /**
     * Handle returned by SoundPool.load for the beep; it is valid only until soundPool is released
     * in onDestroy.
     */
    public int soundID;
    public SharedPreferences preferences;
    /**
     * One editor created in onCreate and reused by finishedUnlock.
     */
    public SharedPreferences.Editor editor;
    public final OverlayPatternListener patternListener
            = new OverlayPatternListener(this, 9);

    public final ActivityEventHandler patternFingerprintListener
            = new ActivityEventHandler(this, 7);
    public FingerprintController fingerprintController;

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("keyguard");
        // Disables the keyguard through a KeyguardLock tagged "keyguard"; onDestroy re-enables it.
        mKeyguardLock.disableKeyguard();

        // The overlay's views are built on the application context rather than on the activity.
        layout = new RelativeLayout(PatternLockOverlayActivity.this.getApplicationContext());

        View.inflate(layout.getContext(), R.layout.js_activity_pattern, layout);

        WindowManager.LayoutParams localLayoutParams;
        // From Android O, overlays added by apps must use TYPE_APPLICATION_OVERLAY; earlier
        // versions use TYPE_SYSTEM_ERROR. Both types need the draw-over-other-apps permission. The
        // flags keep the window full screen and dismiss a non-secure keyguard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            localLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT
            );
        }

        windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The same parameters are applied to the activity's own window as well as to the overlay
        // added below.
        getWindow().setAttributes(localLayoutParams);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        Intent i=getIntent();
        pk = i.getStringExtra("pk");

        // Fallback to the saved name when the extra is absent. A name with no installed package
        // throws NameNotFoundException, which is caught, leaving icon null.
        if (pk==null){
            pk = preferences.getString("pk","");
        }

        Drawable icon = null;

        try {
            icon = getPackageManager().getApplicationIcon(pk);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CircleRippleLayout circleRippleLayout =  layout.findViewById(R.id.circle_ripple_pattenactivity);
        circleRippleLayout.setOnClickListener(new OverlayClickListener(this,3));

        image = layout.findViewById(R.id.lock_pttrenpassappicon);

        // One stream at a time on STREAM_MUSIC, with quality 0 as the default. load is
        // asynchronous, so the beep may not be ready right after onCreate.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundID = soundPool.load(getApplicationContext(), R.raw.beep, 1);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        try {
            image.setImageDrawable(icon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        patternLockView = layout.findViewById(R.id.lock_pttrenpass);
        patternLockView.setTactileFeedbackEnabled(false);
        patternLockView.setOnPatternListener(patternListener);
        if (!preferences.getBoolean("vib", true)) {
            patternLockView.setInStealthMode(true);
        }
        // The overlay is not the activity's content view, so it must be focusable and hold focus
        // itself for KeyPressListener to receive key events.
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();
        layout.setOnKeyListener(new KeyPressListener(PatternLockOverlayActivity.this));
        TextView tvTitle = layout.findViewById(R.id.textPatternTitle);
        SpannableString ss = new SpannableString(this.getApplicationContext().getString(R.string.draw_pattern));
        ss.setSpan(new ForegroundColorSpan(Color.RED), TITLE_SPAN_START, 1, 0);
        tvTitle.setText(ss, TextView.BufferType.SPANNABLE);
        ImageView lock_pttrenpassback = layout.findViewById(R.id.lock_pttrenpassback);
        // INVISIBLE hides the back icon but keeps its space in the layout.
        lock_pttrenpassback.setVisibility(View.INVISIBLE);
        patternLockView = layout.findViewById(R.id.lock_pttrenpass);
        patternLockView.setTactileFeedbackEnabled(false);
        patternLockView.setOnPatternListener(patternListener);
        if (!preferences.getBoolean("vib", true)) {
            patternLockView.setInStealthMode(true);
        }
        // From here on the lock is on screen and must be removed through windowManager, or it
        // stays after the activity is gone.
        windowManager.addView(layout, localLayoutParams);
        View view = layout.getRootView();

        // Hide the navigation bar and the status bar
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Removal errors, such as the view no longer being attached, are swallowed, so the preference
     * write and finish still happen.
     */
    public final void finishedUnlock(){
        try {
            if (layout!=null){
            windowManager.removeView(layout);
            }else {
                layout=null;
            }
        } catch (Exception e) {
        }

        // The key is pk followed by "pattern"; for example, pk "pkg.name" writes "pkg.namepattern"
        // = false. commit writes synchronously, then apply queues the same state again.
        editor.putBoolean(pk + "pattern", false);
        editor.commit();
        editor.apply();
        finish();
        overridePendingTransition(R.anim.hold, R.anim.top);
    }

    @Override
    public final void onResume() {
        // While "fp" is on (default true), each resume starts a new FingerprintController whose
        // results go to patternFingerprintListener; onPause stops it.
        if (preferences.getBoolean("fp",true)) {
            // The listener is assigned before start, so results produced once the controller
            // starts have a target.
            fingerprintController = new FingerprintController(
                    this,
                    10
            );
            fingerprintController.listener = patternFingerprintListener;
            fingerprintController.start();
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        // Null when "fp" was off on every resume so far; a stopped controller stays in the field
        // until the next resume replaces it.
        if (fingerprintController != null) {
            fingerprintController.stop();
        }
        super.onPause();
    }

    // An overlay that no unlock or Back has removed, after a rotation say, goes with the activity.
    @Override
    public final void onDestroy() {
        // getParent is non-null only while the view is still attached, so the view is not removed
        // twice.
        if (layout.getParent() != null) {
            windowManager.removeView(layout);
        }
        // Balances the disableKeyguard call made in onCreate.
        mKeyguardLock.reenableKeyguard();
        soundPool.release();
        super.onDestroy();
    }
}
