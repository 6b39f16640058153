/*
 * Listens to status bar notifications and keeps PackagesDataSource's list of packages holding an
 * unclearable notification up to date. Each post or removal rescans all active notifications
 * rather than applying the single change, so the stored list reflects the whole current set. Scans
 * run once the listener is connected, or before Lollipop, where onListenerConnected is not
 * delivered.
 */
package me.galnetra.android.freezer.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.logging.core.Logger;

import java.util.ArrayList;

import me.galnetra.android.freezer.data.PackagesDataSource;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {
  /**
   * Set only by the connect and disconnect callbacks; on Lollipop and later no scan runs while it
   * is false.
   */
  private boolean connected;
  /**
   * Static so CoreService's background freeze callback can switch off rescans on post and removal;
   * the scan on connect still runs.
   */
  public static boolean updateEnabled = true;

  @Override
  public void onNotificationPosted(StatusBarNotification sbn) {
    if (updateEnabled) {
      Log.d("NotificationService", "Posted: " + sbn.getPackageName() +
          " clearable:" + sbn.isClearable());
      if (connected || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        reportUnclearablePackages();
    }
  }

  @Override
  public void onNotificationRemoved(StatusBarNotification sbn) {
    if (updateEnabled) {
      Log.d("NotificationService", "Removed: " + sbn.getPackageName() +
          " clearable:" + sbn.isClearable());
      if (connected || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        reportUnclearablePackages();
    }
  }

  @Override
  public void onListenerConnected() {
    super.onListenerConnected();
    Logger.d("Connected");
    connected = true;
    reportUnclearablePackages();
  }

  @Override
  public void onListenerDisconnected() {
    super.onListenerDisconnected();
    Logger.d("Disconnected");
    connected = false;
    // The stored package list is not touched here; the remove-all broadcast announces the
    // disconnect instead.
    Intent intent = new Intent("me.galnetra.android.freezer.action.ACTION_ON_GOING_NOTI_REMOVE_ALL");
    sendBroadcast(intent);
  }

  /**
   * Collects packages that have an unclearable active notification. When none remain, the
   * earlier list is cleared.
   */
  private void reportUnclearablePackages() {
    if (connected || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

      ArrayList<String> packages = new ArrayList<String>();

      // A null result is treated like no notifications, which clears the stored list below.
      StatusBarNotification[] notifications = getActiveNotifications();
      if (notifications != null) {
        for (StatusBarNotification notification : notifications) {
          if (!notification.isClearable()) {
            packages.add(notification.getPackageName());
          }
        }
      }

      if (packages.size() > 0) {
        PackagesDataSource.getInstance().setNotificationPackages(packages);
      } else {
        PackagesDataSource.getInstance().clearNotificationPackages();
      }

    }
  }
}
