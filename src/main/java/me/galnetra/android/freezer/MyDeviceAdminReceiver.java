package me.galnetra.android.freezer;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import me.galnetra.android.freezer.event.AdminStatusEvent;
import me.galnetra.android.freezer.support.RxBus;

/**
 * Device admin, needed to lock the screen. Its removal is posted so the settings screen can go on
 * with uninstalling this app.
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        RxBus.getInstance().post(new AdminStatusEvent(false));
    }
}
