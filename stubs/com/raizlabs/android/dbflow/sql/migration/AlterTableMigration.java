// Stand-in for DBFlow's AlterTableMigration: records ADD COLUMN statements; nothing runs them.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.sql.SQLiteType;

import java.util.ArrayList;
import java.util.List;

public class AlterTableMigration<T> {

    private final Class<T> table;
    private final List<String> statements = new ArrayList<>();

    public AlterTableMigration(Class<T> table) {
        this.table = table;
    }

    public void onPreMigrate() {
    }

    // Assumes the table is named after its class, as DBFlow does by default.
    public AlterTableMigration<T> addColumn(SQLiteType type, String columnName) {
        statements.add("ALTER TABLE `" + table.getSimpleName() + "` ADD COLUMN `" + columnName + "` " + type.name());
        return this;
    }
}
