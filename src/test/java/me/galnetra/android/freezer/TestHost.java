/*
 * Prepares the host around a test. start swaps in the enterprise policy service, sends an
 * unplugged battery state and rebuilds the PackagesDataSource singleton for the current
 * application. install registers packages with the shadow package manager. start must run before
 * anything reads the data source, since it clears the previous test's instance.
 */
package me.galnetra.android.freezer;

import android.app.Application;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

import me.galnetra.android.freezer.data.PackagesDataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: Knox as the "enterprise_policy" service, installed packages and the
 * sticky battery broadcast.
 */
public class TestHost {

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        // Code that asks the context for "enterprise_policy" gets an EnterpriseDeviceManager built
        // on this app.
        context.setSystemService("enterprise_policy", new EnterpriseDeviceManager(app));
        // Starts each test on battery, with 0 meaning not plugged in.
        setCharging(app, 0);
        // A new application per test: the data source is made anew for it.
        Field instance = PackagesDataSource.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls the static field by reflection; the field name must match the one
        // PackagesDataSource declares.
        instance.set(null, null);
        PackagesDataSource.initWith(app);
        return app;
    }

    public static void setCharging(Application app, int plugged) {
        // Sticky, so a later registration for battery changes reads the last value at once;
        // plugged holds a BatteryManager plug type or 0.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /**
     * Installs a package with the label given; a launchable one has a launcher activity.
     */
    public static PackageInfo install(String packageName, String label, boolean launchable, boolean system) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        // The label is set as the non-localized label, which is what loading the label returns;
        // name gets the same text.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        pm.installPackage(info);
        if (launchable) {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = packageName;
            activity.name = packageName + ".Main";
            activity.applicationInfo = info.applicationInfo;
            pm.addOrUpdateActivity(activity);
            // Registers the launcher resolve for this package, so launch-intent lookups for it
            // find the Main activity.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
            android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
            resolve.activityInfo = activity;
            pm.addResolveInfoForIntent(launcher, resolve);
        }
        return info;
    }
}
