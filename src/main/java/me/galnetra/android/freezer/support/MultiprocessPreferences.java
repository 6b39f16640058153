package me.galnetra.android.freezer.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The default SharedPreferences, the store the settings screen writes. Every component of the app
 * runs in one process, so all of them read the same values.
 */
public class MultiprocessPreferences {

    public static MultiprocessSharedPreferences getDefaultSharedPreferences(Context context) {
        return new MultiprocessSharedPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static class MultiprocessSharedPreferences {
        private final SharedPreferences preferences;

        MultiprocessSharedPreferences(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public boolean getBoolean(String key, boolean defValue) {
            return preferences.getBoolean(key, defValue);
        }

        public String getString(String key, String defValue) {
            return preferences.getString(key, defValue);
        }

        public SharedPreferences.Editor edit() {
            return preferences.edit();
        }
    }
}
