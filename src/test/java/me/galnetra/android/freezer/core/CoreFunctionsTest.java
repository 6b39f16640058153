/*
 * Exercises CoreFunctions directly against a fresh TestHost application. It covers freezing and
 * unfreezing packages, switching single components, stopping running apps and measuring their
 * data, and opening the settings and market pages. Each test reads state back through
 * CoreFunctions or the Robolectric shadows as well as checking the return value.
 */
package me.galnetra.android.freezer.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreFunctionsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new application per test, with the policy service and data source reset.
        app = TestHost.start();
    }

    @Test
    public void appsAreDisabledAndEnabledThroughThePolicyButNeverThisApp() {
        TestHost.install("com.a", "A", true, false);

        assertTrue(CoreFunctions.disableApp(app, "com.a"));
        assertEquals(AppState.DISABLED, CoreFunctions.getAppState(app, "com.a"));
        assertTrue(CoreFunctions.enableApp(app, "com.a"));
        assertEquals(AppState.ENABLED, CoreFunctions.getAppState(app, "com.a"));

        // Asking to disable this app itself returns false and leaves it enabled.
        assertFalse(CoreFunctions.disableApp(app, app.getPackageName()));
        assertEquals(AppState.ENABLED, CoreFunctions.getAppState(app, app.getPackageName()));
    }

    @Test
    public void componentsAreSwitchedOffAndOn() {
        TestHost.install("com.a", "A", true, false);

        // A component with no state recorded counts as enabled; each switch returns true and reads
        // back as set.
        assertTrue(CoreFunctions.isComponentEnabled(app, "com.a", "com.a.Sync"));
        assertTrue(CoreFunctions.setComponentEnabled(app, "com.a", "com.a.Sync", false));
        assertFalse(CoreFunctions.isComponentEnabled(app, "com.a", "com.a.Sync"));
        assertTrue(CoreFunctions.setComponentEnabled(app, "com.a", "com.a.Sync", true));
        assertTrue(CoreFunctions.isComponentEnabled(app, "com.a", "com.a.Sync"));
    }

    @Test
    public void runningAppIsStoppedAndItsSizesRead() throws Exception {
        PackageInfo info = TestHost.install("com.a", "A", true, false);
        // The data directory holds one 100-byte file, which is the size getAppDataSize is expected
        // to report.
        File dataDir = new File(app.getCacheDir(), "com.a");
        dataDir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dataDir, "data"));
        out.write(new byte[100]);
        out.close();
        info.applicationInfo.dataDir = dataDir.getPath();
        // Registers one running process whose package list contains com.a, so only that package
        // counts as running.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.a", 42, new String[]{"com.a"});
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));

        assertTrue(CoreFunctions.isAppRunning(app, "com.a"));
        assertFalse(CoreFunctions.isAppRunning(app, "com.b"));
        assertTrue(CoreFunctions.stopApp(app, "com.a"));
        // The shadow records the package last passed to killBackgroundProcesses.
        assertEquals("com.a", shadowOf(activityManager).getBackgroundPackage());
        assertFalse(CoreFunctions.stopApp(app, "com.b"));
        assertEquals(100, CoreFunctions.getAppDataSize(app, "com.a"));
        // A package that is not installed has a data size of 0.
        assertEquals(0, CoreFunctions.getAppDataSize(app, "com.b"));
    }

    @Test
    public void settingsAndMarketAreOpenedWithAToastWhenNoMarketIsThere() {
        CoreFunctions.openAppSettings(app, "com.a");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent carries the package as a package: URI.
        assertEquals("package:com.a", intent.getDataString());

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        CoreFunctions.openInMarket(activity, "com.a");
        assertEquals("market://details?id=com.a", shadowOf(app).getNextStartedActivity().getDataString());

        // From here on, startActivity fails when nothing resolves the intent, so openInMarket
        // falls back to the no-market toast.
        shadowOf(app).checkActivities(true);
        CoreFunctions.openInMarket(activity, "com.a");
        assertEquals(app.getString(R.string.no_market), ShadowToast.getTextOfLatestToast());
    }
}
