/*
 * Drives SettingsActivity end to end. It opens the preference screen, clicks items, chooses list
 * values and answers dialogs. It then checks summaries, enabled states, stored preferences,
 * started activities and services, broadcasts, toasts and log entries. The helpers keep the last
 * opened screen and fragment in fields, so open() must run before pref, click or choose, and a
 * later open() replaces both. click and answer end with idle() so posted work has run before the
 * next check. Items that finish on other threads are polled with short sleeps.
 */
package me.galnetra.android.freezer.settings;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.customtabs.CustomTabsService;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import me.galnetra.android.freezer.AppScreens;
import me.galnetra.android.freezer.EnterKeyActivity;
import me.galnetra.android.freezer.MyDeviceAdminReceiver;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.core.CoreService;
import me.galnetra.android.freezer.core.NotificationService;
import me.galnetra.android.freezer.main.MainActivity;
import me.galnetra.android.freezer.pattern.PatternActivity;
import me.galnetra.android.freezer.pattern.PatternLock;
import me.galnetra.android.freezer.support.MultiprocessPreferences;
import me.galnetra.android.freezer.util.AppPreferences;

import java.util.List;

import rx.plugins.RxJavaHooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppScreens {
    /**
     * The fragment found under android.R.id.content on the last opened screen; pref() reads from
     * it.
     */
    private SettingsFragment fragment;
    /**
     * Kept so that tests can pause, resume or reach the activity that open() built.
     */
    private ActivityController<SettingsActivity> screen;

    private SettingsFragment open() {
        // setup() takes the activity through create, start and resume, and visible() attaches it
        // to a window, so clicks and dialogs behave as on screen.
        screen = Robolectric.buildActivity(SettingsActivity.class).setup().visible();
        idle();
        fragment = (SettingsFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        return fragment;
    }

    /**
     * The cast is unchecked: the caller's target type decides T, so a wrong type fails with
     * ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    private <T extends Preference> T pref(int key) {
        return (T) fragment.findPreference(app.getString(key));
    }

    private void click(int key) {
        pref(key).performClick();
        idle();
    }

    /**
     * Copies what a ListPreference does when a value is picked. The change listener runs first and
     * may refuse the value, and only an accepted value is stored.
     */
    private void choose(int key, String value) {
        ListPreference list = pref(key);
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
    }

    /**
     * Clicks one button of the dialog shown last. button is one of the DialogInterface BUTTON_
     * constants.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Takes the next started activity off the queue and names it by class when the intent has a
     * component, otherwise by action. Returns null when nothing was started.
     */
    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /**
     * Action of the broadcast sent most recently. It throws when no broadcast has been sent.
     */
    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void theMainMenuOpensTheScreenWithEachSummarySet() {
        MainActivity main = startMain().get();
        // The settings menu item only starts SettingsActivity. The screen itself is built by
        // open() below, after the delay has been stored.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), started());
        // The delay is written through MultiprocessPreferences before the screen opens, so its
        // summary must read "never" and the charging switch must be disabled.
        MultiprocessPreferences.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_freeze_after_screen_off_key), "-1").commit();

        open();

        assertEquals("Freeze when the screen goes off: never",
                pref(R.string.pref_freeze_after_screen_off_key).getSummary());
        assertFalse(pref(R.string.pref_ignore_when_charging_key).isEnabled());
        assertEquals("Pattern", pref(R.string.pref_lock_type_dialog_key).getSummary());
        assertTrue(pref(R.string.pref_pattern_change_key).isEnabled());
        assertEquals(app.getString(R.string.pref_main_list_section_summary_compact),
                pref(R.string.pref_main_list_section_key).getSummary());
    }

    @Test
    public void changedDelayAndLockTypeReachSummariesAndTheirReaders() {
        // Fingerprint hardware and the fingerprint feature are both reported, so the fingerprint
        // lock type can be chosen below.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        open();

        // choose goes through the change listener, so the summary, the dependent charging switch
        // and the stored value all update. "0" reads as "at once".
        choose(R.string.pref_freeze_after_screen_off_key, "0");
        assertEquals(app.getString(R.string.freeze_after_time_summary, "at once"),
                pref(R.string.pref_freeze_after_screen_off_key).getSummary());
        assertTrue(pref(R.string.pref_ignore_when_charging_key).isEnabled());
        // The fallback "60" applies only when nothing is stored, so a result of "0" shows that
        // choose saved the value.
        assertEquals("0", MultiprocessPreferences.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.pref_freeze_after_screen_off_key), "60"));

        // Choosing fingerprint disables both pattern items and is readable through
        // AppPreferences.isFingerprintLock.
        choose(R.string.pref_lock_type_dialog_key, app.getString(R.string.lock_type_fingerprint_key));
        assertEquals("Fingerprint", pref(R.string.pref_lock_type_dialog_key).getSummary());
        assertFalse(pref(R.string.pref_pattern_change_key).isEnabled());
        assertFalse(pref(R.string.pref_pattern_visible_key).isEnabled());
        assertTrue(AppPreferences.isFingerprintLock(app));
    }

    @Test
    public void enableAllRunsOnlyAfterYes() {
        open();
        click(R.string.pref_enable_all_key);
        // The negative answer starts no service. Only the positive one starts ACTION_ENABLE_ALL
        // and shows the enabling toast.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedService());

        click(R.string.pref_enable_all_key);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(app).getNextStartedService().getAction().endsWith("ACTION_ENABLE_ALL"));
        assertEquals(app.getString(R.string.enabling_all), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changingThePatternAsksForTheOldOneOrOffersToSetOne() {
        open();
        // With no pattern saved yet, the dialog offers to set one, and yes opens PatternActivity.
        click(R.string.pref_pattern_change_key);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PatternActivity.class.getName(), started());

        PatternLock.setPattern(app, "012");
        click(R.string.pref_pattern_change_key);
        // The dialog's custom view holds the pattern grid. Drawing 3,4,5 differs from the saved
        // pattern, so nothing starts, while 0,1,2 matches it and opens PatternActivity.
        draw(((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0), 3, 4, 5);
        assertNull(started());
        click(R.string.pref_pattern_change_key);
        draw(((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0), 0, 1, 2);
        assertEquals(PatternActivity.class.getName(), started());
    }

    @Test
    public void uninstallSelfRemovesTheAdminThenAsksTheUninstaller() throws Exception {
        ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        open();
        // The pause and resume pass runs the screen's resume path again with the admin already
        // active, before the uninstall item is clicked.
        screen.pause().resume();
        click(R.string.pref_uninstall_key);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Yes removes the device admin at once. The uninstall request follows later from another
        // thread.
        assertFalse(dpm.isAdminActive(admin));

        // Stays null until the uninstall request is seen. The loop below polls up to 300 times at
        // 10 ms, about three seconds, and keeps going until the dialog has also closed.
        ShadowActivity.IntentForResult uninstall = null;
        // The check runs on a timer thread: it asks for the uninstall, then dismisses the dialog.
        for (int i = 0; i < 300 && (uninstall == null || ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(10);
            idle();
            if (uninstall == null) {
                // getNextStartedActivityForResult takes the request off the queue, so it is read
                // only until one has been caught.
                uninstall = shadowOf(screen.get()).getNextStartedActivityForResult();
            }
        }
        assertEquals(824, uninstall.requestCode);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.intent.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shortcutCacheAndLicenceItems() throws Exception {
        open();
        // Adding the app's own shortcut sends the launcher install-shortcut broadcast.
        click(R.string.pref_add_shortcut_key);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", lastBroadcast());

        // Resetting RxJavaHooks drops any scheduler hooks set earlier, so clearing the icon cache
        // runs off the main thread. The loop then waits up to about three seconds for its toast.
        RxJavaHooks.reset();
        click(R.string.pref_clear_icon_key);
        for (int i = 0; i < 300 && !app.getString(R.string.clear_success).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(app.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());

        // A licence key is stored first. The click only shows the checking toast and starts a
        // CoreService command.
        AppPreferences.setKnoxKey(app, "KEY");
        click(R.string.pref_check_licence_key);
        assertEquals(app.getString(R.string.checking_licence_key), ShadowToast.getTextOfLatestToast());
        // Builds CoreService with that started intent and delivers one start command with flags 0
        // and start id 1. The check then ends in the invalid-licence toast.
        Robolectric.buildService(CoreService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
        assertEquals(app.getString(R.string.invalid_licence), ShadowToast.getTextOfLatestToast());

        // The OK status broadcast reaches the open screen, which shows the licence-ok toast.
        app.sendBroadcast(new Intent("me.galnetra.android.freezer.action.ACTION_LICENCE_STATUS_OK"));
        idle();
        assertEquals(app.getString(R.string.licence_ok), ShadowToast.getTextOfLatestToast());

        AppPreferences.setKnoxActivated(app, true);
        // With the licence marked as activated, yes on the change-licence dialog clears that flag
        // and opens EnterKeyActivity.
        click(R.string.pref_change_licence_key);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppPreferences.getKnoxActivated(app));
        assertEquals(EnterKeyActivity.class.getName(), started());
    }

    @Test
    public void helpOpensInACustomTabOrAPlainViewAndUpgradeOffersPremium() {
        open();
        // With no browser offering custom tabs, help opens a plain view of the help URL with no
        // package set.
        click(R.string.pref_help_licence_key);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse(app.getString(R.string.key_help_url)), view.getData());
        assertNull(view.getPackage());

        // Registers a browser that handles the help URL, plus a service in the same package that
        // answers the custom tabs connection action. Help then opens with the browser's package
        // set.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.key_help_url)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browse, browser);
        ComponentName tabs = new ComponentName("com.browser", "com.browser.Tabs");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(app.getPackageManager()).addIntentFilterForService(tabs,
                new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        click(R.string.pref_help_licence_key);
        assertEquals("com.browser", shadowOf(app).getNextStartedActivity().getPackage());

        click(R.string.pref_upgrade_pro_key);
        // Upgrade shows a fragment tagged fragment_upgrade. A screen reopened after night mode is
        // set hides the upgrade item.
        assertNotNull(fragment.getFragmentManager().findFragmentByTag("fragment_upgrade"));
        AppPreferences.setNightMode(app, true);
        open();
        assertFalse(pref(R.string.pref_upgrade_pro_key).isVisible());
    }

    @Test
    public void accessDependentSwitchesOpenTheirSettingsUntilAccessIsGranted() throws Exception {
        // keys and settings are parallel arrays: each switch opens the settings screen at the same
        // index while its access is missing.
        int[] keys = {R.string.pref_ignore_unclearable_noti_app_key, R.string.pref_ignore_foreground_app_key,
                R.string.pref_freeze_when_exit_key};
        String[] settings = {"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                Settings.ACTION_USAGE_ACCESS_SETTINGS, Settings.ACTION_ACCESSIBILITY_SETTINGS};
        // All three switches are stored as on before the screen opens. Without the matching access
        // they still show unchecked.
        for (int key : keys) {
            MultiprocessPreferences.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), true).commit();
        }
        open();
        for (int i = 0; i < keys.length; i++) {
            assertFalse(((SwitchPreferenceCompat) pref(keys[i])).isChecked());
            click(keys[i]);
            assertEquals(settings[i], started());
        }

        // Grants notification listener and accessibility access through secure settings. Usage
        // access stays ungranted, so only keys[0] and keys[2] are toggled afterwards.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/me.galnetra.android.freezer.MainService");
        open();
        for (int key : new int[]{keys[0], keys[2]}) {
            // Each granted switch now flips on click, and no settings screen is started.
            boolean checked = ((SwitchPreferenceCompat) pref(key)).isChecked();
            click(key);
            assertEquals(!checked, ((SwitchPreferenceCompat) pref(key)).isChecked());
        }
        assertNull(started());
    }

    @Test
    public void listSectionSwitchReloadsTheListAndChangesAreLogged() {
        open();
        // The log is cleared so that the first FirebaseAnalytics entry is the one for this change.
        ShadowLog.clear();
        click(R.string.pref_main_list_section_key);
        // The click switches the main list to sections, sends the apps-status broadcast and logs
        // an entry starting with pref_changed.
        assertEquals(app.getString(R.string.pref_main_list_section_summary_sections),
                pref(R.string.pref_main_list_section_key).getSummary());
        assertEquals("me.galnetra.android.freezer.ACTION_UPDATE_APPS_STATUS", lastBroadcast());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("pref_changed"));
    }
}
