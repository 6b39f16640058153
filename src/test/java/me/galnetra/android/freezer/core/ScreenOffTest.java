/*
 * Covers the freeze-after-screen-off path. A screen-off broadcast either schedules the
 * FreezeAllJobService job, freezes at once, or does nothing, depending on the delay preference,
 * charging and a call in progress. Screen-on and user-present broadcasts cancel the pending job.
 * The receiver's own alarm action freezes everything directly. The job is looked up in
 * JobScheduler by one fixed id, so a null result means nothing is pending under it.
 */
package me.galnetra.android.freezer.core;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.galnetra.android.freezer.JobTestBase;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.TestHost;
import me.galnetra.android.freezer.data.PackagesDataSource;
import me.galnetra.android.freezer.util.AppPreferences;

import static org.junit.Assert.*;

public class ScreenOffTest extends JobTestBase {

    /**
     * Sends the broadcast, lets the queued receivers run, then returns the job pending under the
     * fixed id, or null if none was scheduled.
     */
    private JobInfo screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(880824);
    }

    @Test
    public void screenOffSchedulesTheJobThatFreezesAll() {
        managed("com.a.mail");
        service();
        AppPreferences.setShowHiddenApps(app, true);
        // The delay preference is a string. With "30" the scheduled job is expected to carry a
        // minimum latency of 29000 ms.
        pref(R.string.pref_freeze_after_screen_off_key, "30");

        JobInfo job = screenOff();
        assertEquals(FreezeAllJobService.class.getName(), job.getService().getClassName());
        assertEquals(29000, job.getMinLatencyMillis());
        // Screen-off also switches the show-hidden-apps preference back off.
        assertFalse(AppPreferences.getShowHiddenApps(app));
        assertTrue(runStartedServices().isEmpty());

        // Calling onStartJob directly runs what the scheduler would run when the delay ends. It is
        // expected to queue ACTION_FREEZE_ALL, which freezes the managed app.
        Robolectric.buildService(FreezeAllJobService.class).create().get().onStartJob(null);
        assertEquals("ACTION_FREEZE_ALL", runStartedServices().get(0));
        assertTrue(frozen("com.a.mail"));
    }

    @Test
    public void delayZeroFreezesAtOnceAndMinusOneOrChargingOrACallNever() {
        service();
        // A delay of "0" schedules no job and starts the freeze-all service at once.
        pref(R.string.pref_freeze_after_screen_off_key, "0");
        assertNull(screenOff());
        assertEquals("ACTION_FREEZE_ALL", runStartedServices().get(0));

        // With ignore-when-charging on and AC power reported, screen-off starts nothing.
        pref(R.string.pref_ignore_when_charging_key, true);
        TestHost.setCharging(app, android.os.BatteryManager.BATTERY_PLUGGED_AC);
        screenOff();
        assertTrue(runStartedServices().isEmpty());

        TestHost.setCharging(app, 0);
        // A com.android.incallui entry among the notification packages is treated as a call in
        // progress, so screen-off starts nothing.
        PackagesDataSource.getInstance().addNotificationPackage("com.android.incallui");
        screenOff();
        assertTrue(runStartedServices().isEmpty());

        PackagesDataSource.getInstance().clearNotificationPackages();
        // A delay of "-1" means never: no job is scheduled and no service starts.
        pref(R.string.pref_freeze_after_screen_off_key, "-1");
        assertNull(screenOff());
        assertTrue(runStartedServices().isEmpty());
    }

    @Test
    public void screenOnAndUserPresentCancelTheJob() {
        service();
        pref(R.string.pref_freeze_after_screen_off_key, "30");
        for (String action : new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT}) {
            assertNotNull(screenOff());
            // The flag is cleared first, so a true value afterwards shows that the screen-on or
            // user-present broadcast set it again.
            NotificationService.updateEnabled = false;
            app.sendBroadcast(new Intent(action));
            idle();
            assertNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(880824));
            assertTrue(NotificationService.updateEnabled);
        }
    }

    @Test
    public void alarmActionFreezesAll() {
        managed("com.a.mail");
        // The first intent carries an unrelated action. The freeze is expected from the
        // FREEZE_ALL_AFTER_LOCK intent that follows.
        new FreezeAfterScreenOffReceiver().onReceive(app, new Intent("other"));
        new FreezeAfterScreenOffReceiver().onReceive(app,
                new Intent("me.galnetra.android.freezer.action.FREEZE_ALL_AFTER_LOCK"));
        assertEquals("ACTION_FREEZE_ALL", runStartedServices().get(0));
        assertTrue(frozen("com.a.mail"));
    }
}
