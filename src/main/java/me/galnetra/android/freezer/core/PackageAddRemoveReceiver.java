/*
 * Handles package install and removal broadcasts. Each one first tells CoreService that the
 * package set changed. When the intent carries a package URI, the added flag and EXTRA_REPLACING
 * choose the path. A fresh install is frozen if the auto-freeze preference is on. A reinstall of a
 * tracked, disabled app is enabled and then disabled again. A real uninstall has its stored
 * shortcuts removed from the launcher and then deleted from the provider.
 */
package me.galnetra.android.freezer.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.logging.core.Logger;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;

import java.net.URISyntaxException;
import java.util.List;

import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.data.AppDataHelper;
import me.galnetra.android.freezer.data.ShortcutItem;
import me.galnetra.android.freezer.data.ShortcutItemProperties;

/**
 * 监听是否有新的app安装
 */
public class PackageAddRemoveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.d("Received " + intent.getAction());
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_INSTALL:
            case Intent.ACTION_PACKAGE_REMOVED: {
                // Runs before the data check, so CoreService hears about every matching broadcast,
                // even one without a package URI.
                CoreService.onPackagesChanged(context);
                if (intent.getData() != null) {
                    // For a URI like "package:com.example" this yields "com.example".
                    String packageName = intent.getData().getEncodedSchemeSpecificPart();
                    final boolean isAdded = (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
                            Intent.ACTION_PACKAGE_INSTALL.equals(intent.getAction()));
                    // An update sends REMOVED and then ADDED, both with replacing true. So an
                    // update skips the auto-freeze path and the uninstall cleanup.
                    final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    if (isAdded && !replacing) {
                        Logger.d("安装卸载app" + packageName + ", replacing is " + intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        // The preference defaults to false, so new installs are frozen only after
                        // the user opts in.
                        boolean autoFreeze = sp.getBoolean(context.getString(R.string.pref_auto_freeze_new_install_key), false);

                        if (autoFreeze)
                            CoreService.freezeNewApp(context, packageName);
                    }
                    // Only apps that have a stored item and that the policy reports as DISABLED
                    // are handled. Per the log message, the enable-then-disable pair keeps the
                    // reinstalled app's icon from showing.
                    if (isAdded && replacing && (AppDataHelper.getItemByPackageId(packageName) != null &&
                            CoreFunctions.getAppState(context, packageName) == AppState.DISABLED)) {
                        Logger.d("重装应用，防止出现图标：" + packageName);
                        CoreFunctions.enableApp(context, packageName);
                        CoreFunctions.disableApp(context, packageName);
                    }
                    // remove shortcut when uninstalled
                    if (!isAdded && !replacing) {
                        // Loads every stored shortcut row whose package id matches the removed
                        // package.
                        List<ShortcutItem> list = AppDataHelper.getArrayFromProvider(ShortcutItem.contentUri,
                                ShortcutItem.class,
                                ConditionGroup.clause(ShortcutItemProperties.packageIdProperty.is(packageName)), null);

                        for (ShortcutItem item : list) {
                            Intent removeShortcut = new Intent();
                            removeShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.getShortcutName());
                            try {
                                // If the stored intent URI fails to parse, the broadcast still
                                // goes out, carrying only the shortcut name.
                                removeShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent.parseUri(item.getIntentUri(), 0));
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }

                            removeShortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                            context.sendBroadcast(removeShortcut);
                        }

                        // The provider rows are deleted only after the launcher broadcasts, which
                        // use the already loaded list.
                        AppDataHelper.deleteFromProvider(ShortcutItem.contentUri, ShortcutItem.class,
                                ConditionGroup.clause(ShortcutItemProperties.packageIdProperty.is(packageName)));

                    }
                }
                break;
            }
            default:
                break;
        }
    }

}
