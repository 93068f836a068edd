/*
 * Shows a PIN lock for the package in the "pkgname" extra, with the app icon, ten digit keys, four
 * indicator images, a Unity banner and a preloaded interstitial. onCreate builds the screen and
 * gives every key and button click to a PinButtonListener built with this activity. The activity
 * holds the shared input state in pinEntered and ivPasscode, and digitForButton turns a pressed
 * key's view id into its digit. On each qualifying resume it runs the same Android Keystore key,
 * cipher and fingerprint setup as the pattern lock; onPause and onDestroy share its
 * CancellationSignal. openNextActivity is the exit that either shows the interstitial or opens
 * MainActivity.
 */
package com.mitator.applock.lock;

import Q0.FingerprintAuthCallback;
import Q0.PinAdLoadListener;
import Q0.PinAdShowListener;
import Q0.PinButtonListener;

import a.PermissionHelper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitator.applock.MainActivity;
import com.mitator.applock.R;
import com.mitator.applock.utills.CircleRippleLayout;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import g.SecureBaseActivity;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class PinLockActivity extends SecureBaseActivity {

    /**
     * Start index of the red title span; with end index 1 only the first character of the title is
     * coloured.
     */
    public static final int TITLE_SPAN_START = 0;
    /**
     * The four indicator images in on-screen order, imageView1 to imageView4, so index 0 is
     * imageView1; filled in onCreate.
     */
    public ImageView[] ivPasscode;
    /**
     * Set to the empty string in onCreate before any listener is attached, so click handlers find
     * a string and not null.
     */
    public String pinEntered;
    public boolean testPin = false;

    /**
     * Loaded once in onCreate from R.anim.shake_error.
     */
    public Animation animShake;

    public LinearLayout linear_forget_pass;

    /**
     * Assigned in onCreate; onResume reads "fp" from it, which works because onCreate runs first.
     */
    public SharedPreferences preferences;

    public String pkgName;

    /*** Start fingerprint code ***/
    public Cipher cipher;
    /**
     * Replaced on every qualifying resume along with cipher; stays null if the fingerprint branch
     * never ran.
     */
    public KeyStore keyStore;
    /**
     * Null until fingerprint authentication is first set up, so onPause and onDestroy check it
     * before cancelling.
     */
    public CancellationSignal cancellationSignal;
    /*** End fingerprint code ***/

    /*** Start AdsCode ***/

    public Boolean isAdsShown = false;
    /**
     * Password field of the forgot-password dialog; set only when the "forgetpass" extra is true,
     * otherwise null.
     */
    public EditText edtPass;
    /**
     * Given to UnityAds.load at the start of onCreate to receive the "Android_Interstitial" load
     * result.
     */
    public final PinAdLoadListener adLoadAdsListener = new PinAdLoadListener(this);

    /**
     * When isAdsShown is true, the interstitial is shown through a PinAdShowListener and the
     * method returns without starting MainActivity; otherwise MainActivity starts at once. This
     * class never changes the field from false.
     */
    public final void openNextActivity() {
        if (isAdsShown) {
            UnityAds.show(this, "Android_Interstitial", new UnityAdsShowOptions(), new PinAdShowListener(this));
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
    }

    /*** End AdsCode ***/

    @Override
    public final void onResume() {
        /*** Start fingerprint code ***/
        final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // getSystemService can return null where there is no fingerprint feature; the Throwable
        // catch below turns that failure into a plain resume.
        final FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        boolean hasEnrolledFingerprints;
        try {
            if (!fingerprintManager.isHardwareDetected()) {
                // Every early return still calls super.onResume, as Android requires; without it
                // the platform throws SuperNotCalledException.
                super.onResume();
                return;
            }
            hasEnrolledFingerprints = fingerprintManager.hasEnrolledFingerprints();
        }catch (Throwable ignored){
            // No usable fingerprint hardware
            super.onResume();
            return;
        }

        // Needs an enrolled fingerprint, a secure keyguard and the "fp" preference, which is true
        // when unset; if any fails, no key, cipher or authentication is set up on this resume.
        if (hasEnrolledFingerprints && keyguardManager.isKeyguardSecure() && preferences.getBoolean("fp",true)) {
            findViewById(R.id.fingerprint_image).setVisibility(View.VISIBLE);

            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
            } catch (Exception e) {
                e.printStackTrace();
            }

            KeyGenerator keyGenerator;
            try {
                // A missing AES algorithm or AndroidKeyStore provider ends the resume with a
                // RuntimeException.
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new RuntimeException("Failed to get KeyGenerator instance", e);
            }

            try {
                // load(null) initialises the AndroidKeyStore. A key is generated under "App lock"
                // on every qualifying resume, limited to CBC with PKCS7 padding and usable only
                // after user authentication.
                keyStore.load(null);
                KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder("App lock",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build();
                keyGenerator.init(keyGenParameterSpec);
                keyGenerator.generateKey();

            } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                    | CertificateException | IOException exception) {
                throw new RuntimeException(exception);
            }

            try {
                // The same constants as the key spec give "AES/CBC/PKCS7Padding", so the cipher
                // matches the mode and padding the key allows.
                cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new RuntimeException("Failed to get Cipher", e);
            }

            try {
                keyStore.load(null);
                // The key is fetched by alias after a fresh load; the password is null because
                // AndroidKeyStore entries have none.
                SecretKey key = (SecretKey) keyStore.getKey("App lock",null);
                cipher.init(Cipher.ENCRYPT_MODE, key);

            }catch (KeyPermanentlyInvalidatedException ignored){
                // Fingerprint unlock is skipped while the key is invalidated
                super.onResume();
                return;
            }
            catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                    | NoSuchAlgorithmException | InvalidKeyException e) {
                throw new RuntimeException("Failed to init Cipher", e);
            }

            // The CryptoObject ties the fingerprint result to the initialised cipher and so to
            // this key.
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

            // Built with this activity as context and target and the value 1, where the pattern
            // lock passes 0.
            FingerprintAuthCallback fingerprintAuthCallback =
                    new FingerprintAuthCallback(this, PinLockActivity.this, 1);

            // A new signal is created on every resume; onPause cancels it.
            cancellationSignal = new CancellationSignal();

            // authenticate runs only when USE_FINGERPRINT is granted; flags are 0, and with a null
            // handler callbacks run on the main looper.
            if (PermissionHelper.checkPermission(fingerprintAuthCallback.context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                fingerprintManager.authenticate(cryptoObject,
                        cancellationSignal,
                        0,
                        fingerprintAuthCallback,
                        null);
            }
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        // Cancelling ends the current authentication while the activity is not in front; onResume
        // makes a new signal next time.
        super.onPause();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
        // Cancels only if onPause has not already done so; exceptions are printed and ignored, so
        // destruction finishes.
        try {
            if (cancellationSignal != null) {
                if (!cancellationSignal.isCanceled()) {
                    cancellationSignal.cancel();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back opens the home screen instead of the locked app: the HOME intent carries NEW_TASK,
        // the activity finishes with the hold/top animation, and super.onBackPressed then runs on
        // an activity already finishing.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.top);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interstitial load starts first, before any layout work.
        UnityAds.load("Android_Interstitial",adLoadAdsListener);
        Intent i = getIntent();
        pkgName = i.getStringExtra("pkgname");
        // Defaults to false; only true opens the password dialog at the end of onCreate.
        boolean forgetpassisClicked = i.getBooleanExtra("forgetpass", false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        pinEntered = "";
        setContentView(R.layout.js_activity_pin);
        TextView tvTitle = findViewById(R.id.textPatternTitle);
        SpannableString ss = new SpannableString(getString(R.string.draw_pattern));
        // Colours characters from 0 up to but not including 1, so only the first character is red.
        ss.setSpan(new ForegroundColorSpan(Color.RED), TITLE_SPAN_START, 1, 0);
        tvTitle.setText(ss, TextView.BufferType.SPANNABLE);
        linear_forget_pass = findViewById(R.id.linear_forgot_pin);
        ImageView lock_pinappicon = findViewById(R.id.lock_pttrenpassappicon);
        Drawable icon = null;
        try {
            // An unknown package name throws NameNotFoundException, which is caught, so icon stays
            // null and the image is cleared.
            icon = getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            lock_pinappicon.setImageDrawable(icon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        animShake = AnimationUtils.loadAnimation(this, R.anim.shake_error);

        ImageView backButton = findViewById(R.id.lock_pttrenpassback);
        // The back image, the pin delete key, the digit keys, the ripple layout and the dialog
        // button each get a PinButtonListener built with a different value, 0 to 4.
        backButton.setOnClickListener(new PinButtonListener(this, 0));

        CircleRippleLayout buttonpinback = findViewById(R.id.pinback);
        buttonpinback.setOnClickListener(new PinButtonListener(this, 1));

        ImageView iv_1 = findViewById(R.id.imageView1);
        ImageView iv_2 = findViewById(R.id.imageView2);
        ImageView iv_3 = findViewById(R.id.imageView3);
        ImageView iv_4 = findViewById(R.id.imageView4);
        // The array order follows the view ids imageView1 to imageView4.
        ivPasscode = new ImageView[]{iv_1, iv_2, iv_3, iv_4};

        // Digit keys share one listener
        PinButtonListener pinButtonListener = new PinButtonListener(this,2);
        // All ten keys go to the same listener instance, so the pressed key can be told apart only
        // by its view id.
        findViewById(R.id.One).setOnClickListener(pinButtonListener);
        findViewById(R.id.two).setOnClickListener(pinButtonListener);
        findViewById(R.id.three).setOnClickListener(pinButtonListener);
        findViewById(R.id.four).setOnClickListener(pinButtonListener);
        findViewById(R.id.five).setOnClickListener(pinButtonListener);
        findViewById(R.id.six).setOnClickListener(pinButtonListener);
        findViewById(R.id.sevan).setOnClickListener(pinButtonListener);
        findViewById(R.id.eight).setOnClickListener(pinButtonListener);
        findViewById(R.id.nine).setOnClickListener(pinButtonListener);
        findViewById(R.id.zero).setOnClickListener(pinButtonListener);

        CircleRippleLayout circleRippleLayout = findViewById(R.id.circle_ripple_pattenactivity);
        circleRippleLayout.setOnClickListener(new PinButtonListener(this, 3));

        // 320x50 banner for "Android_Banner"; it is added to the container before load, so it is
        // already in the layout when the ad arrives.
        final BannerView bannerView = new BannerView(this, "Android_Banner", new UnityBannerSize(320, 50));
        RelativeLayout layout = findViewById(R.id.bannerContainerLayoutPatternactivity);
        layout.addView(bannerView);
        bannerView.load();

        if (forgetpassisClicked == true) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(PinLockActivity.this, R.style.AdsgetTheme);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_get_password_layout, null);
            dialog.setView(dialogView);

            edtPass = dialogView.findViewById(R.id.edt_getpassword);

            final AlertDialog alertDialog = dialog.create();

            // Lookups go through dialogView only, so this R.id.One is the dialog's button, not the
            // digit key of the same id that already uses the digit listener; it gets its own
            // listener built with 4.
            Button dialogviewbtn = dialogView.findViewById(R.id.One);

            dialogviewbtn.setOnClickListener(new PinButtonListener(this, 4));

            alertDialog.show();
        }
    }

    /**
     * Maps the ten digit key ids to one-character strings; for example, a view with id R.id.sevan
     * returns "7" and R.id.zero returns "0". Each branch calls getId again, in order from zero to
     * nine. Any other view returns null, so callers must handle null before appending the result.
     */
    public final String digitForButton(View v) {
        if (v.getId() == R.id.zero) {
            return "0";
        } else if (v.getId() == R.id.One) {
            return "1";
        } else if (v.getId() == R.id.two) {
            return "2";
        } else if (v.getId() == R.id.three) {
            return "3";
        } else if (v.getId() == R.id.four) {
            return "4";
        } else if (v.getId() == R.id.five) {
            return "5";
        } else if (v.getId() == R.id.six) {
            return "6";
        } else if (v.getId() == R.id.sevan) {
            return "7";
        } else if (v.getId() == R.id.eight) {
            return "8";
        } else if (v.getId() == R.id.nine) {
            return "9";
        } else {
            return null;
        }
    }

}
