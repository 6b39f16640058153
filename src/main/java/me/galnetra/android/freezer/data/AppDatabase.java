/*
 * Defines the single database by name and version, and registers one model adapter per table into
 * the shared holder.
 */
package me.galnetra.android.freezer.data;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * The "freezer" database served by AppDatabase_Provider, holding the AppItem, AppService and
 * ShortcutItem tables.
 */
public final class AppDatabase extends DatabaseDefinition {

    public AppDatabase(DatabaseHolder holder) {
        // Each adapter is added both to this definition and to the holder passed in, which
        // FreezerApplication then gives to FlowManager.init.
        addModelAdapter(new AppItemAdapter(this, holder), holder);
        addModelAdapter(new AppServiceAdapter(this, holder), holder);
        addModelAdapter(new ShortcutItemAdapter(this, holder), holder);
    }

    @Override
    public String getDatabaseName() {
        return "freezer";
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }
}
