/*
 * Looks up an app's icon by package name and puts it into an ImageView.
 */
package me.galnetra.android.freezer.support;

import android.content.pm.PackageManager;
import android.widget.ImageView;

import me.galnetra.android.freezer.data.AppItem;

/**
 * Shows an app's icon from the package manager.
 */
public class AppIconLoader {

    public static void load(ImageView imageView, AppItem appItem) {
        try {
            imageView.setImageDrawable(imageView.getContext().getPackageManager()
                    .getApplicationIcon(appItem.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is no longer installed, the drawable is cleared, so a recycled view
            // does not keep showing another app's icon.
            imageView.setImageDrawable(null);
        }
    }
}
