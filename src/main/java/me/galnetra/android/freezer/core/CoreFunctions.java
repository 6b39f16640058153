/*
 * Static helpers for freezing apps and for device and settings queries. Most package operations
 * get the enterprise ApplicationPolicy anew on each call through getApplicationPolicy2. Each wraps
 * its policy call in a try that catches only SecurityException, logs it and returns a neutral
 * default: false, 0 or UNKNOWN. Callers therefore cannot tell a refused call from a real negative
 * answer. The other helpers open system settings screens, detect whether this app's notification
 * listener or accessibility service is on, launch apps with an optional opening animation, and
 * build device identifiers from Build fields and the telephony device id.
 */
package me.galnetra.android.freezer.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.logging.core.Logger;

import java.util.List;

import me.galnetra.android.freezer.MainService;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.data.AppItem;
import me.galnetra.android.freezer.support.VersionSupport;
import me.galnetra.android.freezer.util.HashUtils;
import me.galnetra.android.freezer.util.ShortcutHelper;

public class CoreFunctions {

    public static EnterpriseDeviceManager getEnterpriseDeviceManager(Context context) {
        return (EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
    }

    /**
     * The result of activateLicense is discarded, so callers get no sign of whether activation
     * worked.
     */
    public static void activateLicense2(Context context, String keyString) {
        EnterpriseLicenseManager.getInstance(context).activateLicense(keyString);
    }

    /**
     * Returns true only when the policy reports success. A refused call and a SecurityException
     * both give false.
     */
    public static boolean disableApp(Context context, String packageName) {
        // 特例：不能禁用自己
        if (packageName.equals("me.galnetra.android.freezer")) {
            Logger.d("Cannot disable ourselves");
            return false;
        }
        // EDM方案
        ApplicationPolicy mAppPolicyImpl = getApplicationPolicy2(context);
        boolean result = false;
        try {
            result = mAppPolicyImpl.setDisableApplication(packageName);
            if(result)
                Log.d("CoreFuntions", "Disabling an app successfully!" + packageName);
            else
                Logger.e("Disabling an app failed." + packageName);
        } catch (SecurityException e) {
            Logger.e("SecurityException: " + e);
        }
        return result;
    }

    /**
     * componentName is the class name paired with packageName. A false result covers both a
     * disabled component and a SecurityException.
     */
    public static boolean isComponentEnabled(Context context, String packageName, String componentName) {
        // EDM方案
        ApplicationPolicy mAppPolicyImpl = getApplicationPolicy2(context);
        boolean enabled = false;
        try {
            ComponentName component = new ComponentName(packageName, componentName);
            enabled = mAppPolicyImpl.getApplicationComponentState(component);
            if(enabled)
                Log.d("CoreFuntions", "Component " + component + "is enabled");
            else
                Log.d("CoreFuntions", "Component " + component + "is diabled");
        } catch (SecurityException e) {
            Logger.e("SecurityException: " + e);
        }
        return enabled;
    }

    /**
     * Returns whether the policy accepted the new component state. On a SecurityException the
     * state is left as it was and false is returned.
     */
    public static boolean setComponentEnabled(Context context, String packageName, String componentName,
                                              boolean enabled) {
        // EDM方案
        ApplicationPolicy mAppPolicyImpl = getApplicationPolicy2(context);
        boolean result = false;
        try {
            ComponentName component = new ComponentName(packageName, componentName);
            result = mAppPolicyImpl.setApplicationComponentState(component, enabled);
            if(result)
                Logger.d("Set Component " + component + "to " + enabled + "is success");
            else
                Logger.d("Set Component " + component + "to " + enabled + "is faild");
        } catch (SecurityException e) {
            Logger.e("SecurityException: " + e);
        }
        return result;
    }

    /**
     * A 0 result is ambiguous: it can be the real size, or the value left after a
     * SecurityException.
     */
    public static long getAppDataSize(Context context, String packageName) {
        // EDM方案
        ApplicationPolicy mAppPolicyImpl = getApplicationPolicy2(context);
       long dataSize = 0;
        try {
            dataSize = mAppPolicyImpl.getApplicationTotalSize(packageName);
            Log.d("CoreFuntions", "The app '" + packageName + "' data size is " + dataSize);
        } catch (SecurityException e) {
            Logger.e("SecurityException: " + e);
        }
        return dataSize;
    }

    /**
     * Same pattern as getAppDataSize: 0 is returned when the policy call is refused.
     */
    public static long getAppMemoryUsage(Context context, String packageName) {
        // EDM方案
        ApplicationPolicy mAppPolicyImpl = getApplicationPolicy2(context);
        long dataMemorySize = 0;
        try {
            dataMemorySize = mAppPolicyImpl.getApplicationMemoryUsage(packageName);
            Log.d("CoreFuntions", "The app '" + packageName + "' data size is " + dataMemorySize);
        } catch (SecurityException e) {
            Logger.e("SecurityException: " + e);
        }
        return dataMemorySize;
    }

    /**
     * UNKNOWN comes only from a SecurityException. Callers that test for DISABLED, such as the
     * package receiver, treat UNKNOWN as not disabled.
     */
    public static AppState getAppState(Context context, String packageName) {
        // EDM方案
        ApplicationPolicy mAppPolicyImpl = getApplicationPolicy2(context);
        AppState result = AppState.UNKNOWN;
        try {
            boolean enabled = mAppPolicyImpl.getApplicationStateEnabled(packageName);
            result = enabled ? AppState.ENABLED : AppState.DISABLED;
            Log.d("CoreFuntions", "The app '" + packageName + "' state is " + enabled);
        } catch (SecurityException e) {
            Logger.e("SecurityException: " + e);
        }
        return result;
    }

    /**
     * Shared by every policy helper. There is no null check, so a missing enterprise service would
     * raise a NullPointerException, which the callers' SecurityException catch does not handle.
     */
    private static ApplicationPolicy getApplicationPolicy2(Context context) {
        EnterpriseDeviceManager mEDM = CoreFunctions.getEnterpriseDeviceManager(context);
        return mEDM.getApplicationPolicy();
    }

    /**
     * Mirror of disableApp, but without the self-package guard.
     */
    public static boolean enableApp(Context context, String packageName) {
        // EDM方案
        ApplicationPolicy mAppPolicyImpl = getApplicationPolicy2(context);
        boolean result = false;
        try {
            result = mAppPolicyImpl.setEnableApplication(packageName);
            if(result)
                Log.d("CoreFuntions", "Enabling an application package!" + packageName);
            else
                Logger.e("Enabling an application package has failed.");
        } catch (SecurityException e) {
            Logger.e("SecurityException: " + e);
        }
        return result;
    }

    /**
     * Logs only when the app is running; false is also the result on a SecurityException.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        // EDM方案
        ApplicationPolicy mAppPolicyImpl = getApplicationPolicy2(context);

        boolean running = false;
        try {
            running = mAppPolicyImpl.isApplicationRunning(packageName);
            if(running)
                Log.d("CoreFuntions", "Application " + packageName + " running:" + running);
        } catch (SecurityException e) {
            Logger.e("SecurityException: " + e);
        }
        return running;
    }

    /**
     * Returns the policy's result for stopApp, or false when the call is refused.
     */
    public static boolean stopApp(Context context, String packageName) {
        // EDM方案
        ApplicationPolicy mAppPolicyImpl = getApplicationPolicy2(context);
        boolean result = false;
        try {
            result =  mAppPolicyImpl.stopApp(packageName);
            if(result)
                Log.d("CoreFuntions", "Application " + packageName + " stopped:" + result);
        } catch (SecurityException e) {
            Logger.e("SecurityException: " + e);
        }
        return result;
    }

    public static boolean isPlayServicesAvailable(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int playServiceStatus = apiAvailability.isGooglePlayServicesAvailable(activity);
        return "coolapk".equals("google") && (playServiceStatus == ConnectionResult.SUCCESS || apiAvailability.isUserResolvableError(playServiceStatus));
    }

    public static void uninstallApp(Activity activity, AppItem item) {
        uninstallPackage(activity, item.getPackageName());
    }

    /**
     * The package: URI names the target. EXTRA_RETURN_RESULT makes the uninstaller report the
     * outcome back to the activity's onActivityResult under request code 824.
     */
    public static void uninstallPackage(Activity activity, String packageName) {
        Uri uri= Uri.parse("package:" + packageName);
        Intent uninstall = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri);
        uninstall.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        activity.startActivityForResult(uninstall, 824);
    }

    /**
     * Returns true once startActivity returns. Any exception, such as a missing settings screen,
     * is printed and yields false.
     */
    public static boolean openUsageAccessSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // Starting an activity from a non-Activity context, such as a service or application
            // context, needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean openNotificationListenerSettings(Context context) {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The secure setting holds flattened component names of enabled listeners, separated by
     * colons, for example "pkg/pkg.core.NotificationService". A null setting means none are
     * enabled.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        ComponentName cn = new ComponentName(context, NotificationService.class);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (flat != null)
            return flat.contains(cn.flattenToString());
        return false;
    }

    /**
     * The expected entry is "<package>/<canonical class name>" of MainService. Each entry is
     * compared to it in full, ignoring case.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        String service = context.getPackageName() + "/" + MainService.class.getCanonicalName();
        // Starts at 0 so that a missing ACCESSIBILITY_ENABLED setting counts as accessibility
        // being off.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("CoreFuntions", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("CoreFuntions", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list, so the splitter walks it one
        // service at a time.
        TextUtils.SimpleStringSplitter stringPart = new TextUtils.SimpleStringSplitter(':');

        // The service list is read only when the global switch equals 1. Any other value returns
        // false at once.
        if (accessibilityEnabled == 1) {
            Log.v("CoreFuntions", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                stringPart.setString(settingValue);
                while (stringPart.hasNext()) {
                    String accessibilityService = stringPart.next();
                    Log.v("CoreFuntions", "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v("CoreFuntions", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("CoreFuntions", "***ACCESSIBILITY IS DISABLED***");
        }
        return false;
    }

    /**
     * Access is inferred from the data: daily stats from time 0 to now are queried, and a
     * non-empty list means usage access is granted. With access but no recorded usage, the result
     * would also be false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageStatsAccess(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                0, System.currentTimeMillis());
        return stats != null && !stats.isEmpty();
    }

    public static boolean openAccessibilitySettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static void openInMarket(Context context, String marketId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + marketId));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), R.string.no_market, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only NameNotFoundException maps to false. A successful lookup returns true, and the returned
     * info is ignored.
     */
    public static boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
            return false;
        }
        return true;
    }

    public static void launchApp(Context context, AppItem item) {
        launchAppAnimated(context, item, null);
    }

    /**
     * The item is unfrozen and marked launched before the launch intent is resolved. The service is
     * notified even when no intent is found.
     */
    public static void launchAppAnimated(Context context, AppItem item, View view) {
        item.unfreeze(context);
        item.markLaunched();
        Intent intent = item.resolveLaunchIntent(context.getPackageManager());
        CoreService.onAppLaunched(context, item.getPackageName());
        // A null intent, meaning no launchable activity, skips straight to the cannot-open toast.
        if (intent != null) {
            // NEW_TASK is added because the context may be a service or application context rather
            // than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityOptions options = null;
            if (view != null) {
                // Animations are tried in order: clip reveal, then scale-up unless it is disabled,
                // then a custom enter animation. If none apply, options stays null.
                if (VersionSupport.isClipRevealSupported) {
                    // The reveal rectangle runs from (0,0) to the view's measured width and
                    // height, so the app opens out of the whole tapped view.
                    options = ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                } else if (!VersionSupport.isScaleUpDisabled) {
                    options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                } else if (VersionSupport.isCustomAnimationSupported) {
                    options = ActivityOptions.makeCustomAnimation(context, R.anim.task_open_enter, R.anim.no_anim);
                }
            }
            // A null bundle means startActivity launches with the default transition.
            Bundle b = null;
            if (options != null) {
                b = options.toBundle();
            }
            try {
                context.startActivity(intent, b);
            } catch (Throwable ex) {
                Toast.makeText(context.getApplicationContext(), R.string.cannot_open_app, Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(context.getApplicationContext(), R.string.cannot_open_app, Toast.LENGTH_SHORT).show();
    }

    public static void addAppShortcut(Context context, AppItem item) {
        ShortcutHelper.addShortcut(context, item);
    }

    /**
     * The app's details screen is tried first.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent;
        try {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Serial, model and brand are joined with no separator before hashing. Empty model or brand
     * values add nothing to the string.
     */
    public static String getDeviceHash() {
        return HashUtils.hash(Build.SERIAL + getModel() + getBrand());
    }

    public static String getHashedDeviceId(Context context) {
        return HashUtils.hash(getDeviceId2(context));
    }

    /**
     * Uses the telephony device id with its spaces removed. A null or empty id, or any exception
     * such as a missing permission or no telephony service, falls back to Build.SERIAL.
     */
    public static String getDeviceId2(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice = tm.getDeviceId();
            if (!TextUtils.isEmpty(tmDevice)) {
                return tmDevice.replace(" ", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Build.SERIAL;
    }

    /**
     * A null or empty Build.BRAND is returned as "", so string concatenation never adds the text
     * "null".
     */
    public static String getBrand() {
        String brand = Build.BRAND;
        if (brand != null && brand.length() > 0) {
            return brand;
        } else {
            return "";
        }
    }

    /**
     * Same rule as getBrand, here checked with TextUtils.isEmpty.
     */
    public static String getModel(){
        String mode = Build.MODEL;

        if (TextUtils.isEmpty(mode)) {
            return "";
        } else {
            return mode;
        }
    }
}
