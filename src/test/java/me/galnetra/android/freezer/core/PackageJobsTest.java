/*
 * Exercises the package jobs that CoreService runs: freezing and unfreezing chosen packages,
 * enabling all apps, adding and updating single packages, and rereading labels after a locale
 * change. Each test asks for work through a static CoreService request method and drains the
 * started services with runStartedServices. It then checks the frozen state, the stored AppItem
 * freeze state and the latest toast. Every assertion about results comes after that drain.
 */
package me.galnetra.android.freezer.core;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import me.galnetra.android.freezer.JobTestBase;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.TestHost;
import me.galnetra.android.freezer.data.AppDataHelper;
import me.galnetra.android.freezer.data.AppItem;
import me.galnetra.android.freezer.util.AppPreferences;
import me.galnetra.android.freezer.util.ShortcutHelper;

import static org.junit.Assert.*;

public class PackageJobsTest extends JobTestBase {

    @Test
    public void freezeAndUnfreezeSelectedPackagesWithTheirToasts() {
        managed("com.a.mail");
        CoreService.requestFreezePackages(app, new ArrayList<>(Collections.singletonList("com.a.mail")), false);
        runStartedServices();
        assertTrue(frozen("com.a.mail"));
        assertEquals(AppState.DISABLED, stored("com.a.mail"));
        // When every selected package succeeds, the toast is the plain selection message. The
        // unfreeze below, where one package fails, shows the counted form instead.
        assertEquals(app.getString(R.string.freeze_success_selection), ShadowToast.getTextOfLatestToast());

        // A package that is not installed can't be unfrozen: the toast counts it.
        CoreService.requestUnfreezePackages(app, new ArrayList<>(Arrays.asList("com.a.mail", "com.gone")), false);
        runStartedServices();
        assertFalse(frozen("com.a.mail"));
        assertEquals(AppState.ENABLED, stored("com.a.mail"));
        assertEquals("1 of 2 apps unfrozen", ShadowToast.getTextOfLatestToast());
        assertTrue(broadcastActions().contains("me.galnetra.android.freezer.ACTION_UPDATE_APPS_STATUS"));
    }

    @Test
    public void enableAllUnfreezesEveryListedApp() {
        managed("com.a.mail");
        CoreFunctions.disableApp(app, "com.a.mail");
        // requestEnableAll names no package. The managed app that was frozen is still expected to
        // be unfrozen and stored as ENABLED.
        CoreService.requestEnableAll(app);
        runStartedServices();
        assertFalse(frozen("com.a.mail"));
        assertEquals(AppState.ENABLED, stored("com.a.mail"));
    }

    @Test
    public void addPackageTakesLaunchableOrFrozenAppsOnly() {
        TestHost.install("com.a.mail", "Mail", true, false);
        TestHost.install("com.a.lib", "Lib", false, false);
        TestHost.install("com.a.frozen", "Frozen", false, false);
        CoreFunctions.disableApp(app, "com.a.frozen");

        // Of the three installs, only mail has the third install flag set, and only com.a.frozen
        // is disabled. That leaves lib as the one that matches neither case in the test name.
        for (String pkg : new String[]{"com.a.mail", "com.a.lib", "com.a.frozen"}) {
            CoreService.requestAddPackage(app, pkg);
        }
        // Three requests yield only two ADD_PACKAGE jobs, so the lib request is turned away before
        // any service starts. The two that run store mail as ACTIVE with its label, and the frozen
        // app with DISABLED.
        assertEquals(Arrays.asList("ACTION_ADD_PACKAGE", "ACTION_ADD_PACKAGE"), runStartedServices());
        assertEquals(AppItem.AppState.ACTIVE, AppDataHelper.getItemByPackageId("com.a.mail").getState());
        assertEquals("Mail", AppDataHelper.getItemByPackageId("com.a.mail").getLabel());
        assertEquals(AppState.DISABLED, stored("com.a.frozen"));
        assertNull(AppDataHelper.getItemByPackageId("com.a.lib"));
    }

    @Test
    public void updatePackageRemovesAnUninstalledPackagesRow() {
        managed("com.a.mail");
        AppItem gone = new AppItem();
        gone.setPackageName("com.gone");
        gone.setLabel("Gone");
        gone.save();
        // com.gone has a stored row but no install, so its update job deletes the row. The
        // installed mail app keeps its row.
        CoreService.requestUpdatePackage(app, "com.gone");
        CoreService.requestUpdatePackage(app, "com.a.mail");
        runStartedServices();
        assertNull(AppDataHelper.getItemByPackageId("com.gone"));
        assertNotNull(AppDataHelper.getItemByPackageId("com.a.mail"));
    }

    @Test
    public void localeChangeRereadsLabelsAndSavesTheLocale() {
        managed("com.a.mail");
        service();
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The locale broadcast is expected to queue exactly one ACTION_UPDATE_LABELS job once
        // service() has run.
        assertEquals(Collections.singletonList("ACTION_UPDATE_LABELS"), runStartedServices());
        assertEquals("mail", AppDataHelper.getItemByPackageId("com.a.mail").getLabel());
        // The saved locale is stored in the same toString form that
        // ShortcutHelper.getCurrentLocale returns.
        assertEquals(ShortcutHelper.getCurrentLocale(app).toString(), AppPreferences.getSavedLocale(app));
    }
}
