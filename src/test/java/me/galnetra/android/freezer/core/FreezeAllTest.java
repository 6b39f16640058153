/*
 * Runs the freeze-all job end to end through JobTestBase. requestFreezeAll or
 * requestFreezeAllWithMode starts CoreService, and runStartedServices runs the queued commands and
 * returns their actions. The test then reads the freeze state, the stored state, broadcasts and
 * toasts. The background request shows no toast, while the foreground mode toasts the result and
 * honours the skip settings.
 */
package me.galnetra.android.freezer.core;

import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Arrays;

import me.galnetra.android.freezer.JobTestBase;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.TestHost;
import me.galnetra.android.freezer.data.PackagesDataSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FreezeAllTest extends JobTestBase {

    @Test
    public void freezeAllInBackgroundFreezesEveryActiveAppAndTellsTheList() {
        managed("com.a.mail");
        managed("com.a.maps");
        TestHost.install("com.a.other", "Other", true, false);

        CoreService.requestFreezeAll(app);
        // A freeze-all is followed by a request to unbind the notification service.
        assertEquals(Arrays.asList("ACTION_FREEZE_ALL", "ACTION_UNBIND_NOTIFICATION_SERVICE"), runStartedServices());

        assertTrue(frozen("com.a.mail") && frozen("com.a.maps"));
        // Installed but unmanaged, so freeze-all leaves it alone.
        assertFalse(frozen("com.a.other"));
        assertEquals(AppState.DISABLED, stored("com.a.mail"));
        assertTrue(broadcastActions().containsAll(Arrays.asList("me.galnetra.android.freezer.ACTION_FREEZE_ALL_FINISH",
                "me.galnetra.android.freezer.ACTION_UPDATE_APPS_STATUS")));
        // The background run shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(NotificationService.updateEnabled);
        // The service runs in the foreground with its notification.
        Notification notification = shadowOf(service()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.service_running), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void foregroundModeToastsAllFrozenOrSkipsUnclearableApps() {
        managed("com.a.mail");
        managed("com.a.music");
        // false selects the foreground mode, which toasts the outcome.
        CoreService.requestFreezeAllWithMode(app, false);
        runStartedServices();
        assertEquals(app.getString(R.string.freeze_success_all), ShadowToast.getTextOfLatestToast());

        // With notification access and the setting on, an app with an unclearable notification stays.
        CoreFunctions.enableApp(app, "com.a.mail");
        CoreFunctions.enableApp(app, "com.a.music");
        PackagesDataSource.getInstance().addNotificationPackage("com.a.music");
        pref(R.string.pref_ignore_unclearable_noti_app_key, true);
        // The setting only takes effect once this app's listener appears in the colon-separated
        // list of enabled listeners; here it is the second entry.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "x/y:" + app.getPackageName() + "/" + NotificationService.class.getName());
        CoreService.requestFreezeAllWithMode(app, false);
        runStartedServices();
        assertTrue(frozen("com.a.mail"));
        assertFalse(frozen("com.a.music"));
        // One app skipped out of two gives the partial count instead of the all-frozen toast.
        assertEquals("1 of 2 apps frozen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ignoreForegroundAppSkipsTheMostRecentlyUsedApp() {
        managed("com.a.mail");
        managed("com.a.game");
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // Game was used one second ago and mail a minute ago, so game counts as the foreground app
        // and is skipped.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats("com.a.mail", now - 60000));
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats("com.a.game", now - 1000));
        pref(R.string.pref_ignore_foreground_app_key, true);

        CoreService.requestFreezeAllWithMode(app, false);
        runStartedServices();

        assertTrue(frozen("com.a.mail"));
        assertFalse(frozen("com.a.game"));
        // The skipped foreground app does not turn the toast into a partial count.
        assertEquals(app.getString(R.string.freeze_success_all), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a daily usage entry whose last use is the given time, with the window starting one
     * second earlier.
     */
    private static android.app.usage.UsageStats stats(String pkg, long lastUsed) {
        return ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(lastUsed - 1000).setLastTimeStamp(lastUsed).setLastTimeUsed(lastUsed).build();
    }
}
