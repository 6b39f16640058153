/*
 * Column descriptors for the ShortcutItem table. ShortcutItemAdapter uses them for ContentValues
 * keys and for the primary-key clause, and each one pairs the model class with a column name.
 */
package me.galnetra.android.freezer.data;

public final class ShortcutItemProperties {

    /**
     * Anonymous PropertyConverter with no overrides, so it takes all behaviour from the base
     * class.
     */
    public static final com.raizlabs.android.dbflow.provider.BaseContentProvider.PropertyConverter typeConverter = new com.raizlabs.android.dbflow.provider.BaseContentProvider.PropertyConverter() {

    };

    /**
     * Integer-typed descriptor, so eq(model.shortcutId) builds the primary-key condition in
     * getPrimaryConditionClause.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty shortcutIdProperty = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(ShortcutItem.class, "shortcutId");
    /**
     * These must match the CREATE and INSERT queries exactly, including the lowercase "packageid".
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> packageIdProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ShortcutItem.class, "packageid");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> shortcutNameProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ShortcutItem.class, "shortcutName");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> intentUriProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(ShortcutItem.class, "intentUri");
}
