/*
 * Turns the FREEZE_ALL_AFTER_LOCK broadcast into a CoreService freeze-all request; other actions
 * are only logged, and with no mode extra the freeze runs in background mode.
 */
package me.galnetra.android.freezer.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.logging.core.Logger;

public class FreezeAfterScreenOffReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.d(intent.getAction());
    if (intent.getAction().equals("me.galnetra.android.freezer.action.FREEZE_ALL_AFTER_LOCK")) {
      CoreService.requestFreezeAll(context);
    }
  }
}
