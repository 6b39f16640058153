/*
 * Stores, checks and detects the lock pattern, keeping only its HashUtils hash under a prefixed
 * preference key.
 */
package me.galnetra.android.freezer.pattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import me.galnetra.android.freezer.util.AppPreferences;
import me.galnetra.android.freezer.util.HashUtils;

/**
 * The pattern that guards hidden apps, stored hashed in the default SharedPreferences.
 */
public class PatternLock {
    /**
     * The AppPreferences prefix keeps this key apart from other entries in the same default
     * preferences.
     */
    private static final String patternHash = AppPreferences.getKeyPrefix() + "KEY_PATTERN_HASH";

    public interface PatternCallback {
        void onResult(boolean result);
    }

    public static boolean isPatternSet(Context context) {
        // The key's presence, not its value, decides the answer; nothing in this class removes it
        // once it is set.
        return preferences(context).contains(patternHash);
    }

    public static void setPattern(Context context, String pattern) {
        preferences(context).edit().putString(patternHash, HashUtils.hash(pattern)).apply();
    }

    public static boolean checkPattern(Context context, String pattern) {
        // With no stored hash, getString returns null and equals gives false, so any pattern
        // fails; BaseActivity calls isPatternSet before this.
        return HashUtils.hash(pattern).equals(preferences(context).getString(patternHash, null));
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
