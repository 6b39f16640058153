/*
 * Drives the main app list through MainActivity on top of the AppScreens helpers. Each test seeds
 * managed and installed apps, then starts the screen. It either compares the labels the list
 * shows, or clicks rows and menu items and checks the services, activities and dialogs they start.
 * Started activities and services are read from the application's shadow, so tests clear those
 * queues before the action they check.
 */
package me.galnetra.android.freezer;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import me.galnetra.android.freezer.core.AppState;
import me.galnetra.android.freezer.core.CoreFunctions;
import me.galnetra.android.freezer.core.CoreService;
import me.galnetra.android.freezer.data.AppItem;
import me.galnetra.android.freezer.main.ContextMenuDialog;
import me.galnetra.android.freezer.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainListTest extends AppScreens {

    @Test
    public void listsManagedInstalledVisibleAppsInPinyinOrderWithFrozenOnesGrey() {
        // Of the four managed apps, only the three added with false are expected in the list;
        // Secret, added with true, stays out.
        addApp("com.example.zoo", "Zoo", false);
        addApp("com.example.wechat", "微信", false);
        addApp("com.example.atlas", "Atlas", false);
        addApp("com.example.secret", "Secret", true);
        // A managed record saved straight to the store with no installed package behind it, which
        // the list must leave out.
        AppItem gone = new AppItem();
        gone.setPackageName("com.example.gone");
        gone.setLabel("Gone");
        gone.setState(AppItem.AppState.ACTIVE);
        gone.save();
        // Installed and launchable but never added, so it is not managed and must not show either.
        TestHost.install("com.example.other", "Other", true, false);
        // Freezing Atlas keeps it in the list but must turn its label to the disabled colour.
        CoreFunctions.disableApp(app, "com.example.atlas");

        MainActivity main = startMain().get();

        // The Chinese label sorts between Atlas and Zoo; the section test shows it is filed under
        // W.
        assertEquals(Arrays.asList("Atlas", "微信", "Zoo"), rows(main));
        TextView atlas = (TextView) row(main, "Atlas").findViewById(R.id.app_label);
        TextView zoo = (TextView) row(main, "Zoo").findViewById(R.id.app_label);
        assertEquals(ContextCompat.getColor(app, R.color.disabled_text), atlas.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.enabled_text), zoo.getCurrentTextColor());
    }

    @Test
    public void theListSectionSettingAddsLetterSections() {
        // The section setting is written before the screen starts, so the list is built with
        // headers from its first load.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_main_list_section_key), true).commit();
        addApp("com.example.atlas", "Atlas", false);
        addApp("com.example.alarm", "Alarm", false);
        addApp("com.example.wechat", "微信", false);

        // A header row precedes each initial's group: Alarm and Atlas under A, the Chinese label
        // under W.
        assertEquals(Arrays.asList("A", "Alarm", "Atlas", "W", "微信"), rows(startMain().get()));
    }

    @Test
    public void refreshesOnStatusBroadcastsAndWhenFreezeAllFinishes() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        addApp("com.example.atlas", "Atlas", false);
        // While the screen is resumed, a status broadcast makes it read the list again.
        app.sendBroadcast(new Intent("me.galnetra.android.freezer.ACTION_UPDATE_APPS_STATUS"));
        assertEquals(Arrays.asList("Atlas"), rows(main));

        // Once paused, the screen ignores the broadcast and keeps the old rows until it resumes.
        controller.pause();
        addApp("com.example.zoo", "Zoo", false);
        app.sendBroadcast(new Intent("me.galnetra.android.freezer.ACTION_UPDATE_APPS_STATUS"));
        assertEquals(Arrays.asList("Atlas"), rows(main));
        controller.resume();
        assertEquals(Arrays.asList("Atlas", "Zoo"), rows(main));

        addApp("com.example.mail", "Mail", false);
        // The freeze-all finish broadcast refreshes the list the same way as a status broadcast.
        app.sendBroadcast(new Intent("me.galnetra.android.freezer.ACTION_FREEZE_ALL_FINISH"));
        assertEquals(Arrays.asList("Atlas", "Mail", "Zoo"), rows(main));
    }

    @Test
    public void tapUnfreezesAndLaunchesLongPressOpensTheContextMenu() {
        addApp("com.example.atlas", "Atlas", false);
        CoreFunctions.disableApp(app, "com.example.atlas");
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        // Drops activities started while the screen came up, so the next started activity is the
        // one the tap launches.
        shadowOf(app).clearNextStartedActivities();

        // Tapping a frozen row first enables the package and then starts its launcher activity.
        row(main, "Atlas").performClick();
        assertEquals(AppState.ENABLED, CoreFunctions.getAppState(app, "com.example.atlas"));
        assertEquals("com.example.atlas", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // A full stop and restart cycle lets the screen reload, after which Atlas is drawn in the
        // enabled colour.
        controller.pause().stop().restart().start().resume();
        rows(main);
        assertEquals(ContextCompat.getColor(app, R.color.enabled_text),
                ((TextView) row(main, "Atlas").findViewById(R.id.app_label)).getCurrentTextColor());

        row(main, "Atlas").performLongClick();
        // Lets the pending fragment transaction run so the context menu can be found by its tag.
        idle();
        ContextMenuDialog menu = (ContextMenuDialog) main.getSupportFragmentManager().findFragmentByTag("fragment_context_menu");
        assertEquals("com.example.atlas", ((TextView) menu.getDialog().findViewById(R.id.menu_app_package)).getText());
    }

    @Test
    public void menuFreezesAllAndAddsChosenApps() {
        TestHost.install("com.example.atlas", "Atlas", true, false);
        TestHost.install("com.example.zoo", "Zoo", true, false);
        MainActivity main = startMain().get();
        // Clears services started during start-up so the next started service is the one from the
        // menu.
        shadowOf(app).clearStartedServices();

        shadowOf(main).clickMenuItem(R.id.action_freeze_all);
        Intent freezeAll = shadowOf(app).getNextStartedService();
        assertEquals("com.example.android.freezer.action.ACTION_FREEZE_ALL", freezeAll.getAction());
        // The default passed here is true, so the check passes only if the extra is explicitly
        // false.
        assertFalse(freezeAll.getBooleanExtra("com.example.android.freezer.extra.EXTRA_FREEZE_IN_BACKGROUND", true));

        shadowOf(main).clickMenuItem(R.id.action_add_apps);
        idle();
        // The first dialog shown is closed by the time the choice list is up.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both installed apps are unmanaged, so both are offered; index 1 picks Zoo.
        assertEquals(2, choose.getListView().getCount());
        shadowOf(choose.getListView()).performItemClick(1);
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent add = shadowOf(app).getNextStartedService();
        assertEquals("com.example.android.freezer.action.ACTION_ADD_PACKAGE", add.getAction());
        assertEquals("com.example.zoo", add.getStringExtra("com.example.android.freezer.extra.EXTRA_PACKAGE_NAME"));
        // Only one add request is started, for the one app ticked.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void lockScreenAsksForDeviceAdminOrLocksThroughCoreService() {
        MainActivity main = startMain().get();
        shadowOf(app).clearStartedServices();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);

        // Without an active admin, the menu asks for device admin rights with request code 1,
        // starts no service and leaves the keyguard unlocked.
        shadowOf(main).clickMenuItem(R.id.action_lock_screen);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertFalse(keyguard.isKeyguardLocked());

        // With the admin marked active, the menu starts a service intent instead; running
        // CoreService on it with start id 1 locks the screen.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        shadowOf(main).clickMenuItem(R.id.action_lock_screen);
        Robolectric.buildService(CoreService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(keyguard.isKeyguardLocked());
    }
}
