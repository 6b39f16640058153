/*
 * Holds the uninstall callback that MainFragment hands to its context menu dialog.
 */
package me.galnetra.android.freezer.main;

public interface MainCallbacks {

    interface OnUninstallListener {
        void onUninstall(String packageName);
    }
}
