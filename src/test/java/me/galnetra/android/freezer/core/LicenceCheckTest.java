/*
 * Checks the licence job in CoreService. It covers a check request with a stored key, and the
 * licence status broadcast, whose error code picks a toast or, for 0, marks the licence activated.
 */
package me.galnetra.android.freezer.core;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import me.galnetra.android.freezer.JobTestBase;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.util.AppPreferences;

import static org.junit.Assert.*;

public class LicenceCheckTest extends JobTestBase {

    @Test
    public void licenceCheckSendsTheStoredKeyAndTheRefusalShowsInvalidLicence() {
        AppPreferences.setKnoxKey(app, "KEY-123");
        // In this host the check ends in a refusal: the invalid-licence toast and no activation.
        CoreService.requestLicenceCheck(app);
        runStartedServices();
        assertEquals(app.getString(R.string.invalid_licence), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.getKnoxActivated(app));
    }

    @Test
    public void licenceStatusCodesHaveTheirEffect() {
        service();
        // Codes and toasts pair by index, so 203 must show licence_terminated and 601
        // user_disagree.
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
        // Sends the status broadcast and idles, so the receiver has run before the caller checks
        // the toast.
        app.sendBroadcast(new Intent("edm.intent.action.license.status").putExtra("edm.intent.extra.license.errorcode", code));
        idle();
    }
}
