/*
 * Holds DBFlow ALTER TABLE migrations for the AppItem table, each adding one column to an existing
 * database. The columns are system, lastUpdateTime and hide as INTEGER, and pinyin as TEXT. Each
 * class queues its column in onPreMigrate, before the migration runs, and each constructor only
 * hands the table class to AlterTableMigration.
 */
package me.galnetra.android.freezer.data;

public class AppItemProperties {
    public static class SystemProperty extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<AppItem> {

        public SystemProperty(Class<AppItem> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Adds an INTEGER column named "system" to AppItem.
            addColumn(com.raizlabs.android.dbflow.sql.SQLiteType.INTEGER, "system");
        }
    }

    public static class LastUpdateTimeProperty extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<AppItem> {

        public LastUpdateTimeProperty(Class<AppItem> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Adds the INTEGER column that holds AppItem's lastUpdateTime.
            addColumn(com.raizlabs.android.dbflow.sql.SQLiteType.INTEGER, "lastUpdateTime");
        }
    }

    public static class PinyinProperty extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<AppItem> {

        public PinyinProperty(Class<AppItem> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Adds the TEXT column that holds AppItem's cached pinyin.
            addColumn(com.raizlabs.android.dbflow.sql.SQLiteType.TEXT, "pinyin");
        }
    }

    public static class HideProperty extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<AppItem> {

        public HideProperty(Class<AppItem> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Adds the INTEGER column that holds AppItem's hide value.
            addColumn(com.raizlabs.android.dbflow.sql.SQLiteType.INTEGER, "hide");
        }
    }
}
