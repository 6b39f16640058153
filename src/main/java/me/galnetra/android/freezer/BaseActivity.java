package me.galnetra.android.freezer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import me.galnetra.android.freezer.pattern.PatternLock;
import me.galnetra.android.freezer.pattern.PatternView;
import me.galnetra.android.freezer.util.AppPreferences;

/**
 * Base of the app's screens: adds fragments and asks for the pattern (or the fingerprint).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Called once the content view is set, for the screen to look up its views.
     */
    protected void initViews() {
    }

    public void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }

    /**
     * Reports true when the pattern drawn is the stored one (or none is set), false otherwise. With
     * the fingerprint lock type, the fingerprint decides instead.
     */
    public void checkPattern(final PatternLock.PatternCallback callback) {
        if (AppPreferences.isFingerprintLock(this)) {
            checkFingerprint(callback);
            return;
        }
        if (!PatternLock.isPatternSet(this)) {
            callback.onResult(true);
            return;
        }
        PatternView patternView = new PatternView(this, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.pattern_draw)
                .setView(patternView)
                .show();
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternDrawn(String pattern) {
                dialog.dismiss();
                callback.onResult(PatternLock.checkPattern(BaseActivity.this, pattern));
            }
        });
    }

    private void checkFingerprint(final PatternLock.PatternCallback callback) {
        Toast.makeText(getApplicationContext(), R.string.fingerprint_touch, Toast.LENGTH_SHORT).show();
        FingerprintManagerCompat.from(this).authenticate(null, 0, null, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                callback.onResult(true);
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onResult(false);
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                callback.onResult(false);
            }
        }, null);
    }
}
