/*
 * A dialog fragment that shows the upgrade title and message, with one OK button that only closes
 * it.
 */
package me.galnetra.android.freezer.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import me.galnetra.android.freezer.R;

/**
 * The premium offer. There is no purchase flow, so it only tells what premium brings.
 */
public class UpgradeDialog extends DialogFragment {

    public static void show(FragmentManager fragmentManager) {
        new UpgradeDialog().show(fragmentManager, "fragment_upgrade");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built in onCreateDialog, so the fragment manager can rebuild it after a
        // configuration change. The null listener on OK just dismisses it.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.upgrade_title)
                .setMessage(R.string.upgrade_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
