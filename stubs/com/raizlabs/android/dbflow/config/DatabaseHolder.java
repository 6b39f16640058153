// Stand-in for DBFlow's DatabaseHolder: maps table classes to their databases.
package com.raizlabs.android.dbflow.config;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHolder {

    private final Map<Class<?>, DatabaseDefinition> databaseForTable = new HashMap<>();

    public void putDatabaseForTable(Class<?> table, DatabaseDefinition database) {
        databaseForTable.put(table, database);
    }

    public DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseForTable.get(table);
    }

    /**
     * A database is found here only through its registered tables, so one with no table gives
     * null; DBFlow's holder keeps a separate name map.
     */
    public DatabaseDefinition getDatabase(String name) {
        for (DatabaseDefinition database : databaseForTable.values()) {
            if (database.getDatabaseName().equals(name)) {
                return database;
            }
        }
        return null;
    }
}
