/*
 * Covers the pattern lock. PatternActivity records a drawn pattern, and MainActivity's show-hidden
 * menu asks for it, or for a fingerprint when that lock type is chosen, before hidden apps join
 * the list. A pattern is the drawn cell indices joined into a string, so cells 0, 1, 2, 5 become
 * "0125".
 */
package me.galnetra.android.freezer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import me.galnetra.android.freezer.main.MainActivity;
import me.galnetra.android.freezer.pattern.PatternActivity;
import me.galnetra.android.freezer.pattern.PatternLock;
import me.galnetra.android.freezer.util.HashUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PatternTest extends AppScreens {

    /**
     * Opens a fresh PatternActivity, draws the cells on its pattern view and expects the screen to
     * finish once the pattern is accepted.
     */
    private void drawNewPattern(int... cells) {
        PatternActivity activity = Robolectric.buildActivity(PatternActivity.class).setup().visible().get();
        idle();
        draw(activity.findViewById(R.id.pattern_view), cells);
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the show-hidden dialog and draws on the first child of its custom area, where the
     * pattern view sits; the trailing idle lets the dialog's result reach the list.
     */
    private void showHiddenApps(MainActivity main, int... cells) {
        shadowOf(main).clickMenuItem(R.id.action_show_hidden);
        idle();
        ViewGroup custom = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.custom);
        draw(custom.getChildAt(0), cells);
        idle();
    }

    @Test
    public void patternActivitySetsAndChangesThePatternStoredHashed() {
        drawNewPattern(0, 1, 2, 5);
        assertEquals(app.getString(R.string.pattern_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(PatternLock.checkPattern(app, "0125"));
        Map<String, ?> stored = PreferenceManager.getDefaultSharedPreferences(app).getAll();
        // Preferences hold the HashUtils hash of the pattern, not the plain string.
        assertTrue(stored.containsValue(HashUtils.hash("0125")));
        assertFalse(stored.containsValue("0125"));

        // Drawing again replaces the old pattern rather than adding a second one.
        drawNewPattern(3, 4, 5);
        assertTrue(PatternLock.checkPattern(app, "345"));
        assertFalse(PatternLock.checkPattern(app, "0125"));
    }

    @Test
    public void hiddenAppsShowOnlyAfterTheRightPattern() {
        addApp("com.example.secret", "Secret", true);
        PatternLock.setPattern(app, "0125");
        MainActivity main = startMain().get();

        // Cells 0, 3, 6 give "036", which does not match, so the dialog closes and the hidden app
        // stays out.
        showHiddenApps(main, 0, 3, 6);
        assertEquals(Collections.emptyList(), rows(main));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        showHiddenApps(main, 0, 1, 2, 5);
        assertEquals(Arrays.asList("Secret"), rows(main));
    }

    @Test
    public void withNoPatternSetHiddenAppsShowAtOnce() {
        // With no pattern stored, the menu shows hidden apps at once, with no dialog to answer.
        addApp("com.example.secret", "Secret", true);
        MainActivity main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_show_hidden);
        assertEquals(Arrays.asList("Secret"), rows(main));
    }

    @Test
    public void theFingerprintLockTypeAsksForTheFingerprint() {
        addApp("com.example.secret", "Secret", true);
        PatternLock.setPattern(app, "0125");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(
                app.getString(R.string.pref_lock_type_dialog_key), app.getString(R.string.lock_type_fingerprint_key)).commit();
        // The fingerprint path is given the feature, detected hardware and one enrolled
        // fingerprint.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        MainActivity main = startMain().get();

        shadowOf(main).clickMenuItem(R.id.action_show_hidden);
        assertEquals(app.getString(R.string.fingerprint_touch), ShadowToast.getTextOfLatestToast());
        // A failed match keeps hidden apps out; a new menu click starts the next attempt, which
        // succeeds.
        fingerprints.authenticationFails();
        assertEquals(Collections.emptyList(), rows(main));

        shadowOf(main).clickMenuItem(R.id.action_show_hidden);
        fingerprints.authenticationSucceeds();
        assertEquals(Arrays.asList("Secret"), rows(main));
    }
}
