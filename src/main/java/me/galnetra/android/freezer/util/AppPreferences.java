/*
 * Static getters and setters over two separate preference stores, keyed by the prefixed constants
 * below. The MultiprocessPreferences default store holds the hidden-apps flag, saved locale, saved
 * time, Knox availability and the Knox key. The PreferenceManager default store holds night mode,
 * the system-app and service-warning flags, lock type, Knox activation and the main list type.
 * Each key is read and written through one store only, so a value written through one store is not
 * seen when reading through the other. Most setters use apply(), but the hidden-apps, Knox key and
 * Knox activation setters use commit().
 */
package me.galnetra.android.freezer.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.support.MultiprocessPreferences;

public class AppPreferences {

    /**
     * All key constants are built during class initialisation by calling getKeyPrefix(), which
     * only joins literals, so the order of the fields does not matter.
     */
    public static final String showHiddenApps = getKeyPrefix() + "KEY_SHOW_HIDDEN_APPS";
    public static final String savedLocale = getKeyPrefix() + "KEY_SAVED_LOCALE";
    public static final String nightMode = getKeyPrefix() + "KEY_NIGHT_MODE";
    /**
     * Only recordSavedTime writes this key, with a wall-clock time in epoch milliseconds.
     */
    private static final String savedTime = getKeyPrefix() + "KEY_SAVED_TIME";
    public static final String sysAppDismissed = getKeyPrefix() + "KEY_IS_SYS_APP_DISMISSED";
    public static final String knoxAvailable = getKeyPrefix() + "KEY_IS_KNOX_AVAILABLE";
    public static final String serviceWarning = getKeyPrefix()
            + "KEY_IS_SERVICE_WARNING";
    public static final String knoxKey = getKeyPrefix() + "KEY_KNOX_KEY";
    public static final String knoxActivated = getKeyPrefix() + "KEY_KNOX_ACTIVATED";
    public static final String mainListShowType = getKeyPrefix() + "KEY_MAIN_LIST_SHOW_TYPE";


    /**
     * Every key below is built from this prefix, e.g. nightMode becomes
     * "me.galnetra.android.freezer.prefs.KEY_NIGHT_MODE". Changing it orphans every value already
     * stored.
     */
    public static String getKeyPrefix() {
        return "me.galnetra.android.freezer" + '.' + "prefs" + '.';
    }

    /**
     * commit() writes synchronously, so the value is stored before this method returns, unlike the
     * apply() used by most setters.
     */
    public static void setShowHiddenApps(Context context, boolean showHiddenApps) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(AppPreferences.showHiddenApps,
                showHiddenApps).commit();
    }

    public static boolean getShowHiddenApps(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(showHiddenApps, false);
    }

    /**
     * With nothing saved, this falls back to the JVM default locale in Locale.toString() form,
     * e.g. "en_US".
     */
    public static String getSavedLocale(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context)
                .getString(AppPreferences.savedLocale, Locale.getDefault().toString());
    }

    /**
     * Stores the first locale of the current resources configuration in the same toString() form
     * that getSavedLocale returns.
     */
    public static void saveCurrentLocale(Context context) {
        Locale currentLocale = ShortcutHelper.getCurrentLocale(context);
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString(AppPreferences.savedLocale,
                currentLocale.toString()).apply();
    }

    public static void recordSavedTime(Context context) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putLong(AppPreferences.savedTime,
                System.currentTimeMillis()).apply();
    }

    /**
     * Night mode lives in the PreferenceManager store, not the multiprocess one, so it must be
     * read and written only through this pair of methods.
     */
    public static boolean getNightMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(AppPreferences.nightMode, false);
    }

    public static void setNightMode(Context context, boolean nightMode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AppPreferences.nightMode, nightMode).apply();
    }

    public static boolean getSysAppDismissed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(AppPreferences.sysAppDismissed, false);
    }

    public static void setSysAppDismissed(Context context, boolean sysAppDismissed) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AppPreferences.sysAppDismissed, sysAppDismissed).apply();
    }

    /**
     * The stored lock-type string is compared with the fingerprint key resource; if the preference
     * was never set, its empty default is compared instead.
     */
    public static boolean isFingerprintLock(Context context) {
        String lockType = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_lock_type_dialog_key), "");
        return lockType.equals(context.getString(R.string.lock_type_fingerprint_key));
    }

    public static void setKnoxAvailable(Context context, boolean available) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putBoolean(AppPreferences.knoxAvailable,
                available).apply();
    }

    /**
     * Defaults to true, so Knox is reported as available until setKnoxAvailable stores otherwise.
     */
    public static boolean getKnoxAvailable(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean(
                AppPreferences.knoxAvailable, true);
    }

    /**
     * Defaults to true, so the warning applies until dismissServiceWarning stores false; no method
     * here sets it back to true.
     */
    public static boolean getServiceWarning(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(serviceWarning,
                true);
    }

    public static void dismissServiceWarning(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(serviceWarning,
                false).apply();
    }

    /**
     * Returns an empty string when no key has been stored.
     */
    public static String getKnoxKey(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(knoxKey, "");
    }

    /**
     * Written with commit(), so the key is stored synchronously before the method returns.
     */
    public static void setKnoxKey(Context context, String key) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString(knoxKey, key).commit();
    }

    public static boolean getKnoxActivated(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                knoxActivated, false);
    }

    /**
     * Like setKnoxKey, this uses a synchronous commit(), but it writes to the PreferenceManager
     * store rather than the multiprocess one.
     */
    public static void setKnoxActivated(Context context, boolean activated) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                knoxActivated, activated).commit();
    }

    public static void setMainListShowType(Context context, int type) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(mainListShowType,
                type).apply();
    }

    /**
     * Returns 0 when nothing has been set; the meaning of each int is left to callers.
     */
    public static int getMainListShowType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                mainListShowType, 0);
    }
}
