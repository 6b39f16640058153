/*
 * Shows the settings screen by placing SettingsFragment in the activity's content area.
 */
package me.galnetra.android.freezer.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.galnetra.android.freezer.BaseActivity;

/**
 * Hosts SettingsFragment, opened from the main menu.
 */
public class SettingsActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation; this keeps two copies from stacking.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            addFragment(getSupportFragmentManager(), new SettingsFragment(), android.R.id.content);
        }
    }
}
