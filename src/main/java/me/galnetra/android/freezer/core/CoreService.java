/*
 * Runs as a started foreground service that turns action intents into freeze, unfreeze, label
 * refresh, screen lock and licence work. Callers use the static request methods, which build
 * explicit intents that onStartCommand routes by action, and each non-null intent also re-posts
 * the ongoing notification. Bulk work runs on RxJava io threads through CoreFunctions and
 * AppDataHelper, writes each item's freeze state back to the database, and ends with the
 * apps-status broadcast so lists reload. Toasts go through a main-looper Handler because results
 * arrive on io threads. Subscriptions added to the composite are cancelled, and the event receiver
 * unregistered, in onDestroy.
 */
package me.galnetra.android.freezer.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.logging.core.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import me.galnetra.android.freezer.MyDeviceAdminReceiver;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.util.AppPreferences;
import me.galnetra.android.freezer.data.AppDataHelper;
import me.galnetra.android.freezer.data.AppItem;
import me.galnetra.android.freezer.data.PackagesDataSource;
import me.galnetra.android.freezer.support.MultiprocessPreferences;

import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Handles all major core functionalities, e.g. freeze apps, unfreeze apps, freeze all apps, update labels, etc
 **/
public class CoreService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Created and registered in onCreate with SystemEventReceiver's own filter, and unregistered in
   * onDestroy, so its registration matches the service's lifetime.
   */
  SystemEventReceiver screenReceiver;
  /**
   * Set in onCreate by readChargingState from the sticky battery broadcast; true only for USB or
   * AC power.
   */
  static public boolean charging = false;
  /**
   * The app last launched from the list; MainService reads it.
   */
  static public String launchedPackage;
  private static final String NOTIFICATION_CHANNEL = "core";
  private static final int NOTIFICATION_ID = 1;
  /**
   * Bound to the main looper in onCreate; results reach the service on other threads and it posts
   * the Toasts there.
   */
  private Handler handler;

  /**
   * Shared PackagesDataSource singleton fetched in onCreate; freeze-all, enable-all, add and
   * update load or change app rows through it.
   */
  PackagesDataSource appManager;

  /**
   * Created in onCreate before any onStartCommand; holds the freeze-on-exit, enable-all and
   * freeze-all subscriptions so onDestroy can cancel work still running.
   */
  private rx.subscriptions.CompositeSubscription subscriptions;


  /**
   * Receives the outcome of a freeze-all run; freezeAllExcept calls it from onCompleted on an io
   * thread, and totalCnt counts only the items not skipped as the excepted package.
   */
  public interface FreezeCallback {
    void onFreezeResult(Context context, int successCnt, int totalCnt);
  }

  /**
   * Used when freeze-all runs in background mode, the default when no mode extra is sent. It turns
   * off NotificationService's rescans on post and removal, then sends the service an unbind
   * request, which onStartCommand accepts without further work beyond refreshing the foreground
   * notification.
   */
  public FreezeCallback backgroundFreezeCallback = new FreezeCallback() {
    @Override
    public void onFreezeResult(Context context, int successCnt, int totalCnt) {
      NotificationService.updateEnabled = false;
      CoreService.requestUnbindNotificationService(context);
      Logger.d("Stop update notifications");
    }
  };

  /**
   * Used when freeze-all is requested with freezeInBackground false. It is called on the io thread
   * that finished the freeze, so each Toast is posted to the main-looper handler. Example: 5 of 5
   * frozen shows freeze_success_all, while 3 of 5 fills freeze_success_part with 3 and 5.
   */
  public FreezeCallback toastFreezeCallback = new FreezeCallback() {
    @Override
    public void onFreezeResult(final Context context, final int successCnt, final int totalCnt) {
      if (successCnt == totalCnt) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(context.getApplicationContext(), R.string.freeze_success_all, Toast.LENGTH_SHORT).show();
          }
        });
      } else {
        handler.post(new Runnable() {
          @Override
          public void run() {
            String message = String.format(context.getString(R.string.freeze_success_part), successCnt, totalCnt);
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
          }
        });
      }
    }
  };

  /**
   * Sends no mode extra, so onStartCommand reads the default true and uses
   * backgroundFreezeCallback.
   */
  public static void requestFreezeAll(Context context) {
    Intent intent = new Intent(context, CoreService.class);
    intent.setAction("com.example.android.freezer.action.ACTION_FREEZE_ALL");
    context.startService(intent);
  }

  public static void requestLicenceCheck(Context context) {
    Intent intent = new Intent(context, CoreService.class);
    intent.setAction("com.example.android.freezer.action.ACTION_CHECK_LICENCE");
    context.startService(intent);
  }

  /**
   * Empty or null names are dropped here and no intent is sent; the service freezes the package
   * only if the freeze-when-exit preference is on.
   */
  public static void requestFreezePackage(Context context, String packageName) {
    if (!TextUtils.isEmpty(packageName)) {
      Intent intent = new Intent(context, CoreService.class);
      intent.setAction("com.example.android.freezer.action.ACTION_FREEZE_PACKAGE");
      intent.putExtra("com.example.android.freezer.extra.EXTRA_PACKAGE_NAME", packageName);
      context.startService(intent);
    }
  }

  /**
   * Same action as requestFreezeAll but with an explicit mode: false selects toastFreezeCallback,
   * true selects backgroundFreezeCallback.
   */
  public static void requestFreezeAllWithMode(Context context, boolean freezeInBackground) {
    Intent intent = new Intent(context, CoreService.class);
    intent.setAction("com.example.android.freezer.action.ACTION_FREEZE_ALL");
    intent.putExtra("com.example.android.freezer.extra.EXTRA_FREEZE_IN_BACKGROUND", freezeInBackground);
    context.startService(intent);
  }

  /**
   * The names travel as a string-array extra; onStartCommand ignores the request if that extra is
   * null, and freezePackages reports the result by Toast with a success count.
   */
  public static void requestFreezePackages(Context context, ArrayList<String> packageNames, boolean freezeInBackground) {
    Intent intent = new Intent(context, CoreService.class);
    intent.setAction("com.example.android.freezer.action.ACTION_FREEZE_PACKAGES");
    intent.putExtra("com.example.android.freezer.extra.EXTRA_FREEZE_IN_BACKGROUND", freezeInBackground);
    intent.putStringArrayListExtra("com.example.android.freezer.extra.EXTRA_PACKAGE_NAMES", packageNames);
    context.startService(intent);
  }

  /**
   * Counterpart of requestFreezePackages for the unfreeze action, handled by unfreezePackages.
   */
  public static void requestUnfreezePackages(Context context, ArrayList<String> packageNames, boolean freezeInBackground) {
    Intent intent = new Intent(context, CoreService.class);
    intent.setAction("com.example.android.freezer.action.ACTION_UNFREEZE_PACKAGES");
    intent.putExtra("com.example.android.freezer.extra.EXTRA_FREEZE_IN_BACKGROUND", freezeInBackground);
    intent.putStringArrayListExtra("com.example.android.freezer.extra.EXTRA_PACKAGE_NAMES", packageNames);
    context.startService(intent);
  }

  public static void requestEnableAll(Context context) {
    Intent intent = new Intent(context, CoreService.class);
    intent.setAction("com.example.android.freezer.action.ACTION_ENABLE_ALL");
    context.startService(intent);
  }

  /**
   * Handled by lockScreen, which does nothing unless MyDeviceAdminReceiver is an active device
   * admin.
   */
  public static void requestLockScreen(Context context) {
    Intent intent = new Intent(context, CoreService.class);
    intent.setAction("com.example.android.freezer.action.ACTION_LOCK_SCREEN");
    context.startService(intent);
  }

  /**
   * Handled by updatePackage, which asks PackagesDataSource to delete the package's row if it is
   * no longer installed and then broadcasts the change.
   */
  public static void requestUpdatePackage(Context context, String packageName) {
    if (!TextUtils.isEmpty(packageName)) {
      Intent intent = new Intent(context, CoreService.class);
      intent.setAction("com.example.android.freezer.action.ACTION_UPDATE_PACKAGE");
      intent.putExtra("com.example.android.freezer.extra.EXTRA_PACKAGE_NAME", packageName);
      context.startService(intent);
    }
  }

  /**
   * The launch check below runs in the caller's process, before the service is started.
   */
  public static void requestAddPackage(Context context, String packageName) {
    if (!TextUtils.isEmpty(packageName)) {
      try {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);

        // Do not add packages that cannot be launched, unless they are already disabled.
        boolean canLaunch = packageManager.getLaunchIntentForPackage(info.packageName) != null;
        if (!canLaunch && CoreFunctions.getAppState(context, info.packageName) != AppState.DISABLED) {
          Logger.d("不可启动的应用，不冻结");
          return;
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }

      Intent intent = new Intent(context, CoreService.class);
      intent.setAction("com.example.android.freezer.action.ACTION_ADD_PACKAGE");
      intent.putExtra("com.example.android.freezer.extra.EXTRA_PACKAGE_NAME", packageName);
      context.startService(intent);
    }
  }

  /**
   * Implicit broadcast; the freeze, unfreeze, add, update and label paths of this service all end
   * with it.
   */
  public static void notifyAppsStatusChanged(Context context) {
    Intent intent = new Intent("me.galnetra.android.freezer.ACTION_UPDATE_APPS_STATUS");
    context.sendBroadcast(intent);
  }

  public static void requestLabelUpdate(Context context) {
    Intent intent = new Intent(context, CoreService.class);
    intent.setAction("com.example.android.freezer.action.ACTION_UPDATE_LABELS");
    context.startService(intent);
  }

  public static void requestUnbindNotificationService(Context context) {
    Intent intent = new Intent(context, CoreService.class);
    intent.setAction("com.example.android.freezer.action.ACTION_UNBIND_NOTIFICATION_SERVICE");
    context.startService(intent);
  }

  /**
   * The list reloads after a package was added or removed.
   */
  public static void onPackagesChanged(Context context) {
    notifyAppsStatusChanged(context);
  }

  public static void freezeNewApp(Context context, String packageName) {
    // Goes through requestAddPackage, so an app without a launch intent is not added unless it is
    // already disabled.
    requestAddPackage(context, packageName);
  }

  /**
   * Remembers the app launched from the list, so MainService can freeze it when it leaves the
   * foreground.
   */
  public static void onAppLaunched(Context context, String packageName) {
    // Stored in a static field shared by all code in this process; nothing is started or frozen
    // here.
    launchedPackage = packageName;
  }

  /**
   * Called on each non-null start command. The channel is created only on Android O and later,
   * where channels exist. Reusing NOTIFICATION_ID makes each call update the same ongoing
   * notification instead of adding another.
   */
  private static void enableForeground(CoreService coreService) {
    NotificationManager manager = (NotificationManager) coreService.getSystemService(NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
          coreService.getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
    }
    Notification notification = new NotificationCompat.Builder(coreService, NOTIFICATION_CHANNEL)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(coreService.getString(R.string.app_name))
        .setContentText(coreService.getString(R.string.service_running))
        .setOngoing(true)
        .build();
    coreService.startForeground(NOTIFICATION_ID, notification);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Logger.d("Service created");

    screenReceiver = new SystemEventReceiver(this);
    appManager = PackagesDataSource.getInstance();
    subscriptions = new rx.subscriptions.CompositeSubscription();

    registerReceiver(screenReceiver, SystemEventReceiver.getIntentFilter());
    // Seeds the static charging flag before any start command runs.
    readChargingState();

    handler = new Handler(Looper.getMainLooper());
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    Logger.d("onStartCommand" + intent);

    // A null intent, as a sticky restart can deliver, skips both the foreground notification and
    // all work.
    if (intent != null) {
      // Called for every request, whatever its action, so the service runs in the foreground while
      // it works.
      enableForeground(this);

      if ("com.example.android.freezer.action.ACTION_FREEZE_ALL".equals(intent.getAction())) {
        // A missing extra defaults to true, so requestFreezeAll ends in background mode.
        boolean inBackground = intent.getBooleanExtra("com.example.android.freezer.extra.EXTRA_FREEZE_IN_BACKGROUND", true);
        if (inBackground) {
          freezeAll(backgroundFreezeCallback);
        } else {
          freezeAll(toastFreezeCallback);
        }
      } else if ("com.example.android.freezer.action.ACTION_FREEZE_PACKAGES".equals(intent.getAction())) {
        ArrayList<String> packageNames = intent.getStringArrayListExtra("com.example.android.freezer.extra.EXTRA_PACKAGE_NAMES");
        if (packageNames != null) {
          freezePackages(packageNames);
        }

      } else if ("com.example.android.freezer.action.ACTION_UNFREEZE_PACKAGES".equals(intent.getAction())) {
        ArrayList<String> packageNames = intent.getStringArrayListExtra("com.example.android.freezer.extra.EXTRA_PACKAGE_NAMES");
        if (packageNames != null) {
          unfreezePackages(packageNames);
        }
      } else if ("com.example.android.freezer.action.ACTION_UPDATE_PACKAGE".equals(intent.getAction())) {
        String packageName = intent.getStringExtra("com.example.android.freezer.extra.EXTRA_PACKAGE_NAME");
        if (!TextUtils.isEmpty(packageName)) {
          updatePackage(packageName);
        }
      } else if ("com.example.android.freezer.action.ACTION_ADD_PACKAGE".equals(intent.getAction())) {
        String packageName = intent.getStringExtra("com.example.android.freezer.extra.EXTRA_PACKAGE_NAME");
        if (!TextUtils.isEmpty(packageName))
          addPackage(packageName);
      } else if ("com.example.android.freezer.action.ACTION_ENABLE_ALL".equals(intent.getAction())) {
        enableAllApps();
      } else if ("com.example.android.freezer.action.ACTION_UNBIND_NOTIFICATION_SERVICE".equals(intent.getAction())) {
        // no further action
      } else if ("com.example.android.freezer.action.ACTION_UPDATE_LABELS".equals(intent.getAction())) {
        refreshAppLabels();
      } else if ("com.example.android.freezer.action.ACTION_LOCK_SCREEN".equals(intent.getAction())) {
        lockScreen();
      } else if ("com.example.android.freezer.action.ACTION_FREEZE_PACKAGE".equals(intent.getAction())) {
        String packageName = intent.getStringExtra("com.example.android.freezer.extra.EXTRA_PACKAGE_NAME");
        freezePackageOnExit(packageName);
      } else if ("com.example.android.freezer.action.ACTION_CHECK_LICENCE".equals(intent.getAction())) {
        checkLicence();
      }
    }

    // Asks the system to recreate the service after it is killed, which is why a null intent is
    // handled above.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.d("Service destroyed");
    // Cancels any work added to the composite that is still running.
    subscriptions.unsubscribe();
    unregisterReceiver(screenReceiver);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means the service can only be started, not bound; clients reach it through
    // the request methods.
    return null;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    Logger.d(key);
  }


  /**
   * Activates the licence with the stored key
   */
  private void checkLicence() {
    CoreFunctions.activateLicense2(getApplicationContext(), AppPreferences.getKnoxKey(this));
  }

  /**
   * Runs only when the freeze-when-exit preference is on, default off. The lookup and disable
   * happen on an io thread, and only an item whose stored state is ACTIVE and that is not spared
   * for an unclearable notification is frozen and emitted.
   */
  private void freezePackageOnExit(final String packageName) {
    boolean freezeEnabled = MultiprocessPreferences.getDefaultSharedPreferences(this)
        .getBoolean(getString(R.string.pref_freeze_when_exit_key), false);
    if (freezeEnabled) {
      Subscription subscription = rx.Observable.create(new rx.Observable.OnSubscribe() {
        /**
         *
         * @param o 如果该 item 需要冻结，执行冻结方法并回调 onNext，最后调用 onCompleted()
         */
        @Override
        public void call(Object o) {
          Subscriber subscriber = (Subscriber) o;
          AppItem item = AppDataHelper.getItemByPackageId(packageName);
          if (item != null && item.getState() == AppItem.AppState.ACTIVE) {
            boolean notificationEnabled = CoreFunctions.isNotificationListenerEnabled(CoreService.this);
            // Apps with unclearable notifications are spared only if the notification listener is
            // enabled and the ignore preference is set; with either off, shouldIgnoreNotification
            // gets false.
            boolean shouldIgnoreNoti = notificationEnabled && MultiprocessPreferences.getDefaultSharedPreferences(CoreService.this)
                .getBoolean(getString(R.string.pref_ignore_unclearable_noti_app_key), false);

            // 冻结该 item
            if (!PackagesDataSource.shouldIgnoreNotification(shouldIgnoreNoti, item)) {
              CoreFunctions.disableApp(CoreService.this, packageName);
              // onNext fires only after a disable attempt, so the main-thread subscriber records
              // the result; each path ends in onCompleted.
              subscriber.onNext(item);
            }
          }
          subscriber.onCompleted();
        }
      })
          .subscribeOn(Schedulers.io())
          .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(new Subscriber() {
            /**
             * 冻结好的应用信息
             */
            @Override
            public void onNext(Object item) {
              // Back on the main thread, the saved state is re-read from the system rather than
              // assumed, so a failed disable is stored as the app's real state.
              if (item != null && ((AppItem) item).getPackageName() != null) {
                Logger.d("Freeze " + item);
                ((AppItem) item).setFreezeState(CoreFunctions.getAppState(CoreService.this, ((AppItem) item)
                    .getPackageName()));
                ((AppItem) item).save();
                notifyAppsStatusChanged(CoreService.this);
              }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }
          });

      // Added to the composite so onDestroy cancels a lookup still in flight.
      subscriptions.add(subscription);
    }
  }

  private void lockScreen() {
    ComponentName compName = new ComponentName(this, MyDeviceAdminReceiver.class);
    DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);

    // lockNow needs the app to be an active device admin, so the call is skipped when it is not.
    boolean active = dpm.isAdminActive(compName);
    if (active) {
      // Exceptions from lockNow go to Logger.d, so a failed lock cannot crash the
      // service.
      try {
        dpm.lockNow();
      } catch (Exception exception) {
        Logger.d(exception);
      }
    }
  }

  /**
   * Reloads every stored item, replaces each label with the one PackageManager reports now, saves
   * them in one batch and records the current locale. With no observeOn, the whole update runs on
   * the io thread.
   */
  private void refreshAppLabels() {
    final PackageManager packageManager = getPackageManager();

    PackagesDataSource.getInstance().loadAllFromDatabase()
        .subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<List<AppItem>>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable e) {
          }

          @Override
          public void onNext(List<AppItem> items) {
            updateLabels(items);
          }


          public void updateLabels(List<AppItem> items) {

            for (AppItem item : items) {
              String packageName = item.getPackageName();
              try {
                // An app that is no longer installed keeps its old label, and the loop goes on
                // with the rest.
                PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                item.setLabel(String.valueOf(packageManager.getApplicationLabel(info.applicationInfo)));
              } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
              }
            }

            AppDataHelper.bulkSave(AppItem.contentUri, AppItem.class, items);
            // Records the locale the labels were just built for.
            AppPreferences.saveCurrentLocale(CoreService.this);

            notifyAppsStatusChanged(CoreService.this);
          }
        });
  }

  private void readChargingState() {
    // registerReceiver with a null receiver returns the sticky battery intent without registering
    // anything, so this reads the current state once.
    Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    // EXTRA_PLUGGED is 0 on battery and -1 when missing; only the USB and AC values set charging,
    // so 0 or -1 leave it false.
    charging = (plugged == BatteryManager.BATTERY_PLUGGED_USB) || (plugged == BatteryManager.BATTERY_PLUGGED_AC);
  }

  /**
   * For each loaded item whose system state isn't ENABLED, calls item.unfreeze. It then saves the
   * whole list in one batch and broadcasts the change.
   */
  private void enableAllApps() {
    final CoreService that = this;

    // Both subscribeOn and observeOn are io, so enableApps runs off the main thread and may block
    // on the per-app state checks.
    Subscription subscription = appManager.loadHiddenFrozenApps()
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(new Subscriber<List<AppItem>>() {
          @Override
          public void onCompleted() {
            // Logged once the load completes, whatever the individual unfreeze calls did.
            Logger.d(getString(R.string.unfreeze_success_all));
          }

          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onNext(List<AppItem> items) {
            enableApps(items);
          }


          public void enableApps(List<AppItem> items) {
            boolean shouldIgnoreUnclearableNoti = MultiprocessPreferences.getDefaultSharedPreferences(that)
                .getBoolean(getString(R.string.pref_ignore_unclearable_noti_app_key), false);
            Logger.d("Should ignore unclearable noti apps: " + shouldIgnoreUnclearableNoti);
            for (AppItem item : items) {
              // Compares against the live system state, not the stored one, so an app already
              // enabled outside this app is left alone.
              AppState appState = CoreFunctions.getAppState(that, item.getPackageName());
              if (appState != AppState.ENABLED) {
                item.unfreeze(that);
              }
            }
            // The whole list is saved, including items that were already enabled and left
            // unchanged.
            AppDataHelper.bulkSave(AppItem.contentUri, AppItem.class, items);
            notifyAppsStatusChanged(CoreService.this);
          }
        });

    subscriptions.add(subscription);
  }

  private void addPackage(String packageName) {
    // Inserting the new app's row is left to PackagesDataSource; the broadcast after it makes the
    // list reload.
    appManager.onAppInstalled(packageName);
    CoreService.notifyAppsStatusChanged(this);
  }

  private void updatePackage(String packageName) {
    appManager.deleteIfUninstalled(packageName);
    CoreService.notifyAppsStatusChanged(this);
  }

  /**
   * An app already ENABLED counts as a success without touching its row; otherwise success means
   * enableApp returned true, and only then is the row saved as ENABLED. Example: four names with
   * one already enabled, two enabled now and one failure give 3 of 4 in unfreeze_success_part. An
   * empty list gives 0 of 0, which match, so unfreeze_success_selection is shown.
   */
  private void unfreezePackages(ArrayList<String> packageNames) {
    final AtomicInteger successCount = new AtomicInteger(0);
    final int totalCount = packageNames.size();
    rx.Observable.from(packageNames)
        .subscribeOn(Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .map(new rx.functions.Func1() {
          @Override
          public Object call(Object packageName) {
            return unfreezePackage((String) packageName);
          }

          public Boolean unfreezePackage(String packageName) {
            AppItem item = AppDataHelper.getItemByPackageId(packageName);
            if (CoreFunctions.getAppState(CoreService.this, packageName) == AppState.ENABLED) {
              successCount.getAndAdd(1);
              return true;
            } else if (CoreFunctions.enableApp(CoreService.this, packageName)) {
              successCount.getAndAdd(1);
              // A package with no stored row still counts as a success; only the database update
              // is skipped.
              if (item != null) {
                item.setFreezeState(AppState.ENABLED);
                item.save();
              }
              return true;
            } else {
              return false;
            }
          }
        }).subscribe(new Subscriber<Boolean>() {
      // Runs after every name has been mapped; the broadcast goes out before the Toast is posted.
      public void onCompleted() {
        notifyAppsStatusChanged(CoreService.this);
        if (successCount.get() == totalCount) {
          handler.post(new Runnable() {
            public void run() {
              Toast.makeText(CoreService.this.getApplicationContext(), R.string.unfreeze_success_selection, Toast.LENGTH_SHORT).show();
            }
          });
          return;
        }
        handler.post(new Runnable() {
          public void run() {
            String message = String.format(CoreService.this.getString(R.string.unfreeze_success_part), successCount.get(), totalCount);
            Toast.makeText(CoreService.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
          }
        });
      }

      public void onError(Throwable e) {
      }

      public void onNext(Boolean success) {
      }
    });
  }

  /**
   * Mirrors unfreezePackages with DISABLED and disableApp: an app already disabled counts as
   * success, and the row is saved only after disableApp returns true. Unlike freeze-all, it does
   * not spare apps with unclearable notifications, and the map step also runs on the main thread.
   */
  private void freezePackages(ArrayList<String> packageNames) {
    final AtomicInteger successCount = new AtomicInteger(0);
    final int totalCount = packageNames.size();
    rx.Observable.from(packageNames).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).map(new rx.functions.Func1() {
      public Object call(Object packageName) {
        return freezePackage((String) packageName);
      }

      public Boolean freezePackage(String packageName) {
        AppItem item = AppDataHelper.getItemByPackageId(packageName);
        if (CoreFunctions.getAppState(CoreService.this, packageName) == AppState.DISABLED) {
          successCount.getAndAdd(1);
          return true;
        } else if (CoreFunctions.disableApp(CoreService.this, packageName)) {
          successCount.getAndAdd(1);
          if (item != null) {
            item.setFreezeState(AppState.DISABLED);
            item.save();
          }
          return true;
        } else {
          return false;
        }
      }
    }).subscribe(new Subscriber<Boolean>() {
      public void onCompleted() {
        notifyAppsStatusChanged(CoreService.this);
        if (successCount.get() == totalCount) {
          handler.post(new Runnable() {
            public void run() {
              Toast.makeText(CoreService.this.getApplicationContext(), R.string.freeze_success_selection, Toast.LENGTH_SHORT).show();
            }
          });
          return;
        }
        handler.post(new Runnable() {
          public void run() {
            String message = String.format(CoreService.this.getString(R.string.freeze_success_part), successCount.get(), totalCount);
            Toast.makeText(CoreService.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
          }
        });
      }

      public void onError(Throwable e) {
      }

      public void onNext(Boolean success) {
      }
    });
  }

  /**
   * The foreground app is spared only when the ignore-foreground preference is on and the device
   * runs Lollipop or later, where usage stats can be queried; otherwise the empty except name
   * fails the isEmpty check in freezeApps, so no item is skipped.
   */
  private void freezeAll(final FreezeCallback callback) {
    boolean ignoreForegroundApp = MultiprocessPreferences.getDefaultSharedPreferences(this)
        .getBoolean(getString(R.string.pref_ignore_foreground_app_key), false);

    if (ignoreForegroundApp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      freezeAllExcept(callback);
    else
      freezeAllExcept("", callback);
  }


  /**
   * Freezes all apps except the most recently used one.
   */
  private void freezeAllExcept(final FreezeCallback callback) {
    // Picks the package with the latest lastTimeUsed among daily usage stats from the last
    // 1,000,000 ms, about 16.7 minutes. Example: last-used times 100 and 250 put 250 last in the
    // TreeMap, so that package is spared. Equal times share a key and the later entry in the list
    // wins. If no stats come back, no package is spared.
    String pkgName = "";
    UsageStatsManager usm = (UsageStatsManager) this.getSystemService(USAGE_STATS_SERVICE);
    if (usm != null) {
      long endTime = System.currentTimeMillis();
      long startTime = endTime - 1000 * 1000L;
      List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
      if (stats != null && stats.size() > 0) {
        SortedMap<Long, UsageStats> afterSortMap = new TreeMap<>();
        for (UsageStats usageStats : stats) {
          afterSortMap.put(usageStats.getLastTimeUsed(), usageStats);
        }
        if (!afterSortMap.isEmpty()) {
          UsageStats stat = afterSortMap.get(afterSortMap.lastKey());
          pkgName = stat.getPackageName();
          Logger.d(pkgName);
        }
      }
    }

    freezeAllExcept(pkgName, callback);
  }

  /**
   * Counts every loaded item except exceptPackage into totalCount. An app already DISABLED counts
   * as frozen; otherwise, unless shouldIgnoreNotification spares it, disableApp is called and the
   * live state is checked again, so success means the system really reports DISABLED. Example: ten
   * rows, one excepted, two spared and seven frozen give 7 of 9, since spared apps count in the
   * total but not in the successes.
   */
  private void freezeAllExcept(final String exceptPackage, final FreezeCallback callback) {
    final CoreService that = this;

    rx.Observable<List<AppItem>> observable = appManager.loadHiddenFrozenApps();
    final AtomicInteger successCount = new AtomicInteger(0);
    final AtomicInteger totalCount = new AtomicInteger(0);

    Subscription subscription = observable.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(new Subscriber<List<AppItem>>() {
          @Override
          public void onCompleted() {
            if (successCount.get() == totalCount.get()) {
              Logger.d(getString(R.string.freeze_success_all));
            } else {
              Logger.d(String.format(getString(R.string.freeze_success_part), successCount.get(), totalCount.get()));
            }
            // The finish broadcast is sent before the callback, so its receivers hear of the end
            // even when callback is null.
            Intent intent = new Intent("me.galnetra.android.freezer.ACTION_FREEZE_ALL_FINISH");
            sendBroadcast(intent);
            if (callback != null) {
              callback.onFreezeResult(that, successCount.get(), totalCount.get());
            }
          }

          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onNext(List<AppItem> items) {
            freezeApps(items);
          }

          public void freezeApps(List<AppItem> items) {
            boolean notificationEnabled = CoreFunctions.isNotificationListenerEnabled(that);
            boolean shouldIgnoreNoti = notificationEnabled && MultiprocessPreferences.getDefaultSharedPreferences(that)
                .getBoolean(getString(R.string.pref_ignore_unclearable_noti_app_key), false);
            Logger.d("Should ignore unclearable noti apps: " + shouldIgnoreNoti);

            for (AppItem item : items) {
              if (!TextUtils.isEmpty(exceptPackage) && exceptPackage.equals(item.getPackageName())) {
                continue;
              }
              totalCount.getAndAdd(1);

              if (CoreFunctions.getAppState(that, item.getPackageName()) == AppState.DISABLED) {
                item.setFreezeState(AppState.DISABLED);
                successCount.getAndAdd(1);
              } else if (!PackagesDataSource.shouldIgnoreNotification(shouldIgnoreNoti, item)) {
                CoreFunctions.disableApp(that, item.getPackageName());
                if (CoreFunctions.getAppState(that, item.getPackageName()) == AppState.DISABLED) {
                  item.setFreezeState(AppState.DISABLED);
                  successCount.getAndAdd(1);
                }
              }
            }
            // All items are saved in one batch, including the excepted one, whose state is left as
            // loaded.
            AppDataHelper.bulkSave(AppItem.contentUri, AppItem.class, items);
            notifyAppsStatusChanged(CoreService.this);
          }
        });

    subscriptions.add(subscription);
  }
}
