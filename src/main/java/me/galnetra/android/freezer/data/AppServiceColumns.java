/*
 * Holds column handles for the AppService table, used by AppServiceAdapter as ContentValues keys
 * and where-clause terms. packageId and className together form the row key. Each string must
 * match the column name in the adapter's SQL.
 */
package me.galnetra.android.freezer.data;

public final class AppServiceColumns {
    public final static com.raizlabs.android.dbflow.provider.BaseContentProvider.PropertyConverter propertyConverter = new com.raizlabs.android.dbflow.provider.BaseContentProvider.PropertyConverter() {};
    public final static com.raizlabs.android.dbflow.sql.language.property.Property<String> packageId = new com.raizlabs.android.dbflow.sql.language.property.Property<>(AppService.class, "packageid");
    public final static com.raizlabs.android.dbflow.sql.language.property.Property<String> className = new com.raizlabs.android.dbflow.sql.language.property.Property<>(AppService.class, "className");
    /**
     * The adapter writes this column as the integer 1 or 0, so in SQL its values are numbers.
     */
    public final static com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> state = new com.raizlabs.android.dbflow.sql.language.property.Property<>(AppService.class, "state");
}
