/*
 * Takes a package name from the starting intent, finds its stored item and passes it to
 * CoreFunctions.launchApp, then finishes without showing anything.
 */
package me.galnetra.android.freezer.support;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import me.galnetra.android.freezer.core.CoreFunctions;
import me.galnetra.android.freezer.data.AppDataHelper;
import me.galnetra.android.freezer.data.AppItem;

/**
 * Started by a per-app shortcut: unfreezes the app and launches it, shows nothing.
 */
public class LaunchAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra("me.galnetra.android.freezer.EXTRA_PACKAGE_NAME");
        // A missing or empty extra skips the launch, but the activity still finishes.
        if (!TextUtils.isEmpty(packageName)) {
            AppItem item = AppDataHelper.getItemByPackageId(packageName);
            // A package with no stored item gets a fresh item that holds only its name, so the
            // launch still runs.
            if (item == null) {
                item = new AppItem();
                item.setPackageName(packageName);
            }
            CoreFunctions.launchApp(this, item);
        }
        finish();
    }
}
