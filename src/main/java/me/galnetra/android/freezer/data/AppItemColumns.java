/*
 * Holds typed column handles for the AppItem table. AppItemAdapter uses them as ContentValues keys
 * through getCursorKey, and AppDataHelper uses them to build where clauses. Each handle's string
 * must equal the column name in the adapter's CREATE and INSERT queries. The packageId handle
 * points at the lowercase packageid column, which loadFromCursor also reads by that spelling.
 */
package me.galnetra.android.freezer.data;

import me.galnetra.android.freezer.core.AppState;

public final class AppItemColumns {
    public final static com.raizlabs.android.dbflow.provider.BaseContentProvider.PropertyConverter emptyConverter = new com.raizlabs.android.dbflow.provider.BaseContentProvider.PropertyConverter() {};
    public final static com.raizlabs.android.dbflow.sql.language.property.Property<String> label = new com.raizlabs.android.dbflow.sql.language.property.Property<>(AppItem.class, "label");
    public final static com.raizlabs.android.dbflow.sql.language.property.Property<String> packageId = new com.raizlabs.android.dbflow.sql.language.property.Property<>(AppItem.class, "packageid");
    /**
     * state and appState are typed with two different enums: AppItem.AppState and the core
     * AppState.
     */
    public final static com.raizlabs.android.dbflow.sql.language.property.Property<AppItem.AppState> state = new com.raizlabs.android.dbflow.sql.language.property.Property<>(AppItem.class, "state");
    public final static com.raizlabs.android.dbflow.sql.language.property.Property<AppState> appState = new com.raizlabs.android.dbflow.sql.language.property.Property<>(AppItem.class, "appState");
    /**
     * The system column holds the model's flags field, not a field named system.
     */
    public final static com.raizlabs.android.dbflow.sql.language.property.IntProperty hide = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(AppItem.class, "hide");
    public final static com.raizlabs.android.dbflow.sql.language.property.IntProperty system = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(AppItem.class, "system");
    public final static com.raizlabs.android.dbflow.sql.language.property.Property<String> pinyin = new com.raizlabs.android.dbflow.sql.language.property.Property<>(AppItem.class, "pinyin");
    /**
     * A LongProperty, matching the getLong read of this column in loadFromCursor.
     */
    public final static com.raizlabs.android.dbflow.sql.language.property.LongProperty lastUpdateTime = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(AppItem.class, "lastUpdateTime");
}
