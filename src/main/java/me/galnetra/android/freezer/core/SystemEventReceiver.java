/*
 * Reacts to screen, unlock, locale, notification-tracking and license-status broadcasts for the
 * freeze service. Turning the screen off schedules a freeze of all apps after a configured delay,
 * and turning it on or unlocking cancels that pending freeze. Above Lollipop the pending freeze is
 * a JobScheduler job, and on Lollipop and below it is an AlarmManager broadcast. Scheduling and
 * cancelling must build the same job id or the same PendingIntent, or the cancel won't find what
 * was scheduled. Package-tracking broadcasts update the shared notification-package map in
 * PackagesDataSource, which scheduleFreeze later reads to skip freezing during a call.
 */
package me.galnetra.android.freezer.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.Toast;

import com.logging.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.data.PackagesDataSource;
import me.galnetra.android.freezer.event.LicenceStatusEvent;
import me.galnetra.android.freezer.support.MultiprocessPreferences;
import me.galnetra.android.freezer.support.RxBus;
import me.galnetra.android.freezer.util.AppPreferences;

public class SystemEventReceiver extends BroadcastReceiver {

    private final CoreService coreService;
    /**
     * Built lazily by getIntentFilter and shared by all instances; it lists every action that
     * onReceive handles, so a new action must be added both here and to the switch.
     */
    public static IntentFilter intentFilter;

    public SystemEventReceiver(CoreService coreService) {
        this.coreService = coreService;
    }

    /**
     * The second null check under the class lock keeps two threads that both saw null from each
     * building and publishing a separate filter.
     */
    public static IntentFilter getIntentFilter() {
        if (intentFilter == null) {
            synchronized (SystemEventReceiver.class) {
                if (intentFilter == null) {
                    intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                    intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
                    intentFilter.addAction("me.galnetra.android.freezer.action.ACTION_ON_GOING_NOTI_POSTED");
                    intentFilter.addAction("me.galnetra.android.freezer.action.ACTION_ON_GOING_NOTI_REMOVE");
                    intentFilter.addAction("me.galnetra.android.freezer.action.ACTION_ON_GOING_NOTI_REMOVE_ALL");
                    intentFilter.addAction("me.galnetra.android.freezer.action.ACTION_ON_GOING_NOTI_ADD_LIST");

                    intentFilter.addAction("edm.intent.action.license.status");
                }
            }
        }
        return intentFilter;
    }

    /**
     * Returns without scheduling on a null context or PendingIntent, a negative trigger time, or a
     * missing alarm service. The time is wall-clock milliseconds because every branch uses an
     * RTC-based alarm.
     */
    public static void scheduleAlarm(Context context, long pendingAlarmTime, PendingIntent pendingIntent) {
        if (context == null || pendingAlarmTime < 0 || pendingIntent == null) {
            return;
        }

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // in this case, timer is suspended when system enters idle state
            // use this method to make it works even in idle state
            manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pendingAlarmTime, pendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The same PendingIntent serves both as the alarm's operation and as the show intent
            // in the alarm clock info.
            manager.setAlarmClock(new AlarmManager.AlarmClockInfo(pendingAlarmTime, pendingIntent), pendingIntent);
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, pendingAlarmTime, pendingIntent);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.log("Received " + intent.getAction());
        // Actions that match no case fall out of the switch after being logged, doing nothing
        // else.
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_OFF: {
                // reset showHiddenApps flag here
                AppPreferences.setShowHiddenApps(context, false);
                // Lets listeners refresh app status right after the hidden-apps flag is cleared,
                // before the freeze is scheduled.
                CoreService.notifyAppsStatusChanged(context);
                scheduleFreeze(context);
                break;
            }
            case Intent.ACTION_SCREEN_ON: {
                // fall through
            }
            case Intent.ACTION_USER_PRESENT: {
                // Both screen-on and unlock land here, so either one re-enables notification
                // updates and cancels a freeze still pending from screen-off.
                NotificationService.updateEnabled = true;
                Logger.log("Start receiving notifications");
                cancelFreezeTimer(context);
                break;
            }
            case Intent.ACTION_LOCALE_CHANGED: {
                Logger.log("Language changed!");
                CoreService.requestLabelUpdate(context);
                break;
            }
            case "me.galnetra.android.freezer.action.ACTION_ON_GOING_NOTI_POSTED": {
                // A missing extra yields a null package name, which is passed to the data source
                // as is.
                String pkgName = intent.getStringExtra("me.galnetra.android.freezer.extra.EXTRA_PACKAGE_NAME");
                PackagesDataSource.getInstance().addNotificationPackage(pkgName);
                break;
            }
            case "me.galnetra.android.freezer.action.ACTION_ON_GOING_NOTI_REMOVE": {
                String pkgName = intent.getStringExtra("me.galnetra.android.freezer.extra.EXTRA_PACKAGE_NAME");
                PackagesDataSource.getInstance().removeNotificationPackage(pkgName);
                break;
            }
            case "me.galnetra.android.freezer.action.ACTION_ON_GOING_NOTI_ADD_LIST":
                // A null list is skipped, so an add-list broadcast without the extra changes
                // nothing.
                ArrayList<String> list = intent.getStringArrayListExtra("me.galnetra.android.freezer.extra.EXTRA_PACKAGE_NAME_LIST");
                if (list != null) {
                    for (String item : list) {
                        PackagesDataSource.getInstance().addNotificationPackage(item);
                    }
                }
                break;
            case "me.galnetra.android.freezer.action.ACTION_ON_GOING_NOTI_REMOVE_ALL": {
                PackagesDataSource.getInstance().clearNotificationPackages();
                break;
            }
            case "edm.intent.action.license.status": {
                handleLicenseStatus(context, intent);
                break;
            }
        }
    }

    private void handleLicenseStatus(Context context, Intent intent) {
        // A missing error code reads as -1, which matches no case and so is only logged.
        int errorCode = intent.getIntExtra("edm.intent.extra.license.errorcode", -1);
        Logger.log(errorCode);
        switch (errorCode) {
            // Only code 0 counts as success: it broadcasts the OK status, stores the activated
            // flag and posts a LicenceStatusEvent on the bus. Each listed nonzero code shows one
            // short toast, and any other code does nothing.
            case 0: {
                context.sendBroadcast(new Intent("me.galnetra.android.freezer.action.ACTION_LICENCE_STATUS_OK"));
                AppPreferences.setKnoxActivated(context, true);
                RxBus.getInstance().post(new LicenceStatusEvent());
                break;
            }
            case 201: {
                Toast.makeText(context.getApplicationContext(), R.string.invalid_licence,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case 203: {
                Toast.makeText(context.getApplicationContext(), R.string.licence_terminated,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case 102: {
                Toast.makeText(context.getApplicationContext(), R.string.unknown_error,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case 204: {
                Toast.makeText(context.getApplicationContext(), R.string.invalid_package,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case 501: {
                Toast.makeText(context.getApplicationContext(), R.string.network_disconnected,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case 601: {
                Toast.makeText(context.getApplicationContext(), R.string.user_disagree,
                        Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }


    private void cancelFreezeTimer(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Job id 880824 must match the id used in scheduleFreeze, otherwise the pending freeze
            // job would survive screen-on.
            scheduler.cancel(880824);
            Logger.log("Job canceled");
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }
            // Action, target class and request code 1 must equal those in scheduleFreeze so the
            // PendingIntent matches and cancel removes that alarm.
            Intent delayedIntent = new Intent(context.getApplicationContext(), FreezeAfterScreenOffReceiver.class);
            delayedIntent.setAction("me.galnetra.android.freezer.action.FREEZE_ALL_AFTER_LOCK");
            alarmManager.cancel(PendingIntent.getBroadcast(context, 1, delayedIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            Logger.log("Alarm canceled");
        }
    }

    private void scheduleFreeze(Context context) {
        // If in calling session, ignore freeze
        Map<String, Integer> serviceNotificationPackages = PackagesDataSource.getInstance().getNotificationPackages();

        // A positive count for the in-call UI package in the notification map means a call is in
        // progress, so no freeze is scheduled; a missing entry or zero lets it go ahead.
        if (serviceNotificationPackages.get("com.android.incallui") != null
                && serviceNotificationPackages.get("com.android.incallui") > 0) {
            Logger.log("In calling, ignore freeze");
        } else {
            MultiprocessPreferences.MultiprocessSharedPreferences sharedPreferences =
                    MultiprocessPreferences.getDefaultSharedPreferences(context);
            boolean ignoreWhenCharging = sharedPreferences.getBoolean(context.getString(R.string.pref_ignore_when_charging_key), false);
            if (ignoreWhenCharging) {
                // Passing a null receiver returns the current sticky battery intent without
                // registering anything.
                Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // Only the USB and AC plug states count as charging; any other value, including
                // the -1 default, lets the freeze go ahead.
                boolean isCharging = plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_AC;
                if (isCharging) {
                    Logger.log("Charging, ignore freeze");
                    return;
                }
            }
            // The stored delay is a string of seconds, defaulting to "60".
            String delay = sharedPreferences.getString(context.getString(R.string.pref_freeze_after_screen_off_key), "60");
            long delaySecsToLong = 60;
            try {
                // Long.decode also accepts hex or octal forms; a malformed string leaves the
                // 60-second default.
                delaySecsToLong = Long.decode(delay);
            } catch (Exception e) {
                // keep the default delay on a malformed value
            }
            // Two values are special: -1 never freezes, and 0 freezes at once with nothing
            // scheduled.
            if (delaySecsToLong == -1) { // Never = -1s
                // do nothing, ignore freeze
            } else if (delaySecsToLong == 0) { // lock immediately = 0s
                CoreService.requestFreezeAll(context);
            } else {  // after x second
                // For example, a delay of "30" gives a trigger 30000 ms from now.
                long pendingAlarmTime = System.currentTimeMillis() + delaySecsToLong * 1000;
                // schedule the delayed freeze
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    ComponentName componentName = new ComponentName(context, FreezeAllJobService.class);
                    // With a 30-second delay the job may run after 29000 ms and must run by 40000
                    // ms, so the freeze lands in a window around the chosen delay.
                    JobInfo jobInfo = new JobInfo.Builder(880824, componentName)
                            .setMinimumLatency((delaySecsToLong - 1) * 1000)
                            .setOverrideDeadline((delaySecsToLong + 10) * 1000)
                            .build();
                    int result = scheduler.schedule(jobInfo);
                    Logger.log("JobScheduler result :" + result
                            + "time: " + (new Date(delaySecsToLong + System.currentTimeMillis()).toString()));

                } else {
                    Intent delayedIntent = new Intent(context.getApplicationContext(), FreezeAfterScreenOffReceiver.class);
                    delayedIntent.setAction("me.galnetra.android.freezer.action.FREEZE_ALL_AFTER_LOCK");
                    // Request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent each
                    // time, so a new alarm replaces an earlier one and repeated screen-off events
                    // keep a single pending freeze.
                    PendingIntent pi = PendingIntent.getBroadcast(context, 1, delayedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    scheduleAlarm(context, pendingAlarmTime, pi);

                    Logger.log("Alarm set on " + (new Date(pendingAlarmTime).toString()));
                }
            }
        }
    }
}
