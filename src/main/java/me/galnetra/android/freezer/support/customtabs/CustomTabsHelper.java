package me.galnetra.android.freezer.support.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

import java.util.List;

/**
 * Opens a URL in a browser that supports custom tabs, or hands it to the fallback when none does.
 */
public class CustomTabsHelper {

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabsFallback fallback) {
        String packageName = getPackageNameToUse(activity, uri);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * The first browser for the URI that also serves custom tabs, or null.
     */
    private static String getPackageNameToUse(Activity activity, Uri uri) {
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> browsers = pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0);
        for (ResolveInfo info : browsers) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }
}
