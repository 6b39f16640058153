/*
 * Row model for the ShortcutItem table, read and written through this app's content provider URI.
 * ShortcutItemAdapter maps its fields to columns and writes the assigned shortcutId back after an
 * insert.
 */
package me.galnetra.android.freezer.data;

import android.net.Uri;

import com.raizlabs.android.dbflow.structure.provider.BaseProviderModel;
import com.raizlabs.android.dbflow.structure.provider.ContentUtils;

public class ShortcutItem extends BaseProviderModel<ShortcutItem> {


    /**
     * Auto-increment key. It stays 0 until a row is stored, and exists() treats 0 as absent.
     */
    int shortcutId;

    /**
     * Stored in the column named packageid, which the table declares NOT NULL.
     */
    String packageId;

    String shortcutName;

    String intentUri;


    /**
     * Provider URI made from the app's authority plus the table name as its single path segment.
     */
    public static final Uri contentUri = ContentUtils.buildUriWithAuthority("me.galnetra.android.freezer.provider",
            new String[]{"ShortcutItem"});

    public String getIntentUri() {
        return intentUri;
    }

    public void setIntentUri(String intentUri) {
        this.intentUri = intentUri;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getShortcutName() {
        return shortcutName;
    }

    public void setShortcutName(String shortcutName) {
        this.shortcutName = shortcutName;
    }

    /**
     * getInsertUri() and getUpdateUri() both return the same provider URI.
     */
    @Override
    public Uri getInsertUri() {
        return contentUri;
    }

    @Override
    public Uri getUpdateUri() {
        return contentUri;
    }
}
