/*
 * Opens a URI with a plain view intent and shows a short toast when nothing can open it.
 */
package me.galnetra.android.freezer.support.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import me.galnetra.android.freezer.R;

/**
 * Used when no browser supports custom tabs: a plain view intent.
 */
public class CustomTabsFallback {

    public void openUri(Activity activity, Uri uri) {
        try {
            // startActivity throws when no activity handles the intent. Any exception is caught
            // and turned into the no_browser toast, shown with the application context.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), R.string.no_browser, Toast.LENGTH_SHORT).show();
        }
    }
}
