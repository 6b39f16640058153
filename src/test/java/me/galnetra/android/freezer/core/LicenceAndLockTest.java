package me.galnetra.android.freezer.core;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import me.galnetra.android.freezer.JobTestBase;
import me.galnetra.android.freezer.MyDeviceAdminReceiver;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.util.AppPreferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LicenceAndLockTest extends JobTestBase {

    @Test
    public void lockScreenLocksOnlyWithTheDeviceAdminActive() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        Intent lock = new Intent(app, CoreService.class).setAction("com.example.android.freezer.action.ACTION_LOCK_SCREEN");
        service().onStartCommand(lock, 0, 1);
        assertFalse(keyguard.isKeyguardLocked());

        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, MyDeviceAdminReceiver.class));
        service().onStartCommand(lock, 0, 1);
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void licenceCheckSendsTheStoredKeyAndTheRefusalShowsInvalidLicence() {
        AppPreferences.setKnoxKey(app, "KEY-123");
        CoreService.requestLicenceCheck(app);
        runStartedServices();
        assertEquals(app.getString(R.string.invalid_licence), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.getKnoxActivated(app));
    }

    @Test
    public void licenceStatusCodesHaveTheirEffect() {
        service();
        int[] codes = {203, 102, 204, 501, 601};
        int[] toasts = {R.string.licence_terminated, R.string.unknown_error, R.string.invalid_package,
                R.string.network_disconnected, R.string.user_disagree};
        for (int i = 0; i < codes.length; i++) {
            status(codes[i]);
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(AppPreferences.getKnoxActivated(app));
        status(0);
        assertTrue(AppPreferences.getKnoxActivated(app));
        assertTrue(broadcastActions().contains("me.galnetra.android.freezer.action.ACTION_LICENCE_STATUS_OK"));
    }

    private void status(int code) {
        app.sendBroadcast(new Intent("edm.intent.action.license.status").putExtra("edm.intent.extra.license.errorcode", code));
        idle();
    }
}
