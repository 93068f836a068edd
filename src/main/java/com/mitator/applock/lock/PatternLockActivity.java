/*
 * Shows a full-screen pattern lock for the package named by the "pkgname" extra, with that app's
 * icon, a Unity banner and a preloaded interstitial. onCreate builds the screen and attaches
 * listener objects to the pattern view and buttons; each is built with this activity.
 * openNextActivity is the exit: it either shows the interstitial or opens MainActivity. On each
 * resume where fingerprint hardware, an enrolled fingerprint, a secure keyguard and the "fp"
 * preference all allow it, the activity generates an Android Keystore AES key, binds a cipher to
 * it and starts fingerprint authentication. onPause and onDestroy share that run's
 * CancellationSignal and cancel it.
 */
package com.mitator.applock.lock;

import com.mitator.applock.events.ActivityEventHandler;

import O0.BaseLockActivity;
import com.mitator.applock.dialogs.DialogConfirmListener;

import Q0.AdLoadListener;
import Q0.AdShowListener;
import Q0.FingerprintAuthCallback;
import Q0.LockClickListener;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitator.applock.MainActivity;
import com.mitator.applock.R;
import com.mitator.applock.utills.CircleRippleLayout;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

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

public class PatternLockActivity extends BaseLockActivity {

    /**
     * Start index of the red title span; with the end index 1 used in onCreate, only the first
     * character of the draw_pattern text is coloured.
     */
    public static final int TITLE_SPAN_START = 0;
    /**
     * Default shared preferences, assigned in onCreate and read there for "pass" and "vib";
     * onResume reads "fp" from it, which is safe because onCreate runs before the first onResume.
     */
    public SharedPreferences preferences;

    public ImageView lockAppIcon;
    public String pkgName;

    /*** Start fingerprint code ***/
    public Cipher cipher;
    /**
     * Replaced on every qualifying resume, together with cipher; it stays null when the
     * fingerprint branch never ran.
     */
    public KeyStore keyStore;
    /**
     * Null until fingerprint authentication is first set up, which is why onPause and onDestroy
     * check it before cancelling.
     */
    public CancellationSignal cancellationSignal;
    /*** End fingerprint code ***/

    /*** Start AdsCode ***/

    public Boolean isAdsShown = false;
    /**
     * Password field of the forgot-password dialog; it is assigned only when the "forgetpass"
     * extra is true and is null otherwise.
     */
    public EditText edtPass;
    /**
     * Passed to UnityAds.load as the first step of onCreate, so it receives the load result for
     * the "Android_Interstitial" placement.
     */
    public final AdLoadListener adLoadAdsListener = new AdLoadListener(this);

    /**
     * When isAdsShown is true, shows the interstitial through an AdShowListener and returns
     * without starting MainActivity here; otherwise MainActivity starts at once. The field starts
     * false and nothing in this class sets it.
     */
    public final void openNextActivity() {
        if (isAdsShown) {
            UnityAds.show(this, "Android_Interstitial", new UnityAdsShowOptions(), new AdShowListener(this));
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
    }

    /*** End AdsCode ***/

    public final ActivityEventHandler lockPatternListener = new ActivityEventHandler(this,6);

    @Override
    public final void onResume() {
        /*** Start fingerprint code ***/
        final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // getSystemService can return null where the platform has no fingerprint feature; the
        // Throwable catch below turns the resulting exception into a plain resume.
        final FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        boolean hasEnrolledFingerprints;
        try {
            if (!fingerprintManager.isHardwareDetected()) {
                // Every exit from onResume calls super.onResume, which Android requires; leaving
                // it out throws SuperNotCalledException.
                super.onResume();
                return;
            }
            hasEnrolledFingerprints = fingerprintManager.hasEnrolledFingerprints();
        }catch (Throwable e){
            // No usable fingerprint hardware
            super.onResume();
            return;
        }

        // All three must hold: an enrolled fingerprint, a secure keyguard and the "fp" preference,
        // which counts as true when it was never saved. Otherwise no key, cipher or authentication
        // is set up on this resume.
        if (hasEnrolledFingerprints && keyguardManager.isKeyguardSecure() && preferences.getBoolean("fp",true)) {
            findViewById(R.id.fingerprint_image).setVisibility(View.VISIBLE);

            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
            } catch (Exception e) {
                e.printStackTrace();
            }

            KeyGenerator keyGenerator;
            try {
                // A missing AES algorithm or AndroidKeyStore provider is fatal: the
                // RuntimeException ends the resume.
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new RuntimeException("Failed to get KeyGenerator instance", e);
            }

            try {
                // load(null) initialises the AndroidKeyStore, which takes no input stream. Each
                // qualifying resume then generates a key under the alias "App lock", limited to
                // CBC with PKCS7 padding, and setUserAuthenticationRequired(true) makes it usable
                // only after the user authenticates.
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
                // Built from the same constants as the key spec, giving "AES/CBC/PKCS7Padding", so
                // the cipher's mode and padding match what the key allows.
                cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new RuntimeException("Failed to get Cipher", e);
            }

            try {
                keyStore.load(null);
                // The key is read back by its alias after a fresh load; AndroidKeyStore entries
                // take no password, hence null.
                SecretKey key = (SecretKey) keyStore.getKey("App lock",null);
                cipher.init(Cipher.ENCRYPT_MODE, key);

            }catch (KeyPermanentlyInvalidatedException e){
                // Fingerprint unlock is skipped while the key is invalidated
                super.onResume();
                return;
            }
            catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                    | NoSuchAlgorithmException | InvalidKeyException e) {
                throw new RuntimeException("Failed to init Cipher", e);
            }

            // Wrapping the initialised cipher ties the fingerprint result to this key.
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

            // The callback receives this activity twice, as context and as target, plus the value
            // 0; PinLockActivity builds the same callback with 1.
            FingerprintAuthCallback fingerprintAuthCallback =
                    new FingerprintAuthCallback(this, PatternLockActivity.this, 0);

            // A new signal is created on every resume; onPause cancels it.
            cancellationSignal = new CancellationSignal();

            // authenticate runs only when USE_FINGERPRINT is granted. The flags argument is 0, and
            // the null handler sends callbacks to the main looper.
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
        // Cancelling stops the running authentication while the activity is not in front; the next
        // onResume creates a new signal.
        super.onPause();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels only when onPause has not already done so; any exception from cancel is printed
        // and ignored, so destruction finishes.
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
        // Back goes to the home screen rather than to the locked app. A HOME intent started from
        // an activity here is flagged NEW_TASK, then the activity finishes with the hold/top
        // animation pair, and super.onBackPressed runs on an activity already finishing.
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
        UnityAds.load("Android_Interstitial",adLoadAdsListener);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Defaults to false; only true opens the password dialog at the end of onCreate.
        boolean forgetpassisClicked = getIntent().getBooleanExtra("forgetpass", false);

        setContentView(R.layout.js_activity_pattern);
        TextView tvTitle = findViewById(R.id.textPatternTitle);
        SpannableString ss = new SpannableString(getString(R.string.draw_pattern));
        ss.setSpan(new ForegroundColorSpan(Color.RED), TITLE_SPAN_START, 1, 0);
        tvTitle.setText(ss, TextView.BufferType.SPANNABLE);
        pkgName = getIntent().getStringExtra("pkgname");
        lockAppIcon = findViewById(R.id.lock_pttrenpassappicon);
        Drawable icon = null;
        try {
            // An unknown package name throws NameNotFoundException, which is caught, so icon stays
            // null and setImageDrawable(null) shows no image.
            icon = getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            lockAppIcon.setImageDrawable(icon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A saved "pass" of "1", or no saved value, since the default is "1", calls finish. finish
        // does not return, so the rest of onCreate still runs.
        if (preferences.getString("pass","1").equals("1")){
            finish();
        }

        CircleRippleLayout circleRippleLayout = findViewById(R.id.circle_ripple_pattenactivity);
        circleRippleLayout.setOnClickListener(new LockClickListener(this,0));

        // 320x50 banner for the "Android_Banner" placement; it is added to its container before
        // load so it already sits in the layout when the ad arrives.
        final BannerView bannerView = new BannerView(this, "Android_Banner", new UnityBannerSize(320, 50));
        RelativeLayout layout = findViewById(R.id.bannerContainerLayoutPatternactivity);
        layout.addView(bannerView);
        bannerView.load();

        final ImageView applockpassback = findViewById(R.id.lock_pttrenpassback);
        applockpassback.setOnClickListener(new LockClickListener(this,1));

        lockPatternView = findViewById(R.id.lock_pttrenpass);
        // Tactile feedback is turned off. When the "vib" preference is false (it counts as true if
        // unset), the view is put in stealth mode.
        lockPatternView.setTactileFeedbackEnabled(false);
        lockPatternView.setOnPatternListener(lockPatternListener);
        if (!preferences.getBoolean("vib", true)) {
            lockPatternView.setInStealthMode(true);
        }

        if (forgetpassisClicked == true) {

            // The dialog has its own layout. Lookups go through dialogView, so R.id.One here is
            // the dialog's button, and its click goes to a DialogConfirmListener built with 2.
            AlertDialog.Builder dialog = new AlertDialog.Builder(PatternLockActivity.this, R.style.AdsgetTheme);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_get_password_layout, null);
            dialog.setView(dialogView);

            edtPass = dialogView.findViewById(R.id.edt_getpassword);

            final AlertDialog alertDialog = dialog.create();

            Button dialogviewbtn = dialogView.findViewById(R.id.One);

            dialogviewbtn.setOnClickListener(new DialogConfirmListener(this, 2));

            alertDialog.show();
        }

    }
}
