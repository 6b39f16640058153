// Stand-in for DBFlow's FlowManager: holds the context and databases set by init.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {

    private static Context context;
    private static DatabaseHolder holder;

    private FlowManager() {
    }

    public static synchronized void init(Context context, DatabaseHolder holder) {
        FlowManager.context = context;
        FlowManager.holder = holder;
    }

    public static synchronized Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init() has not been called");
        }
        return context;
    }

    private static synchronized DatabaseHolder holder() {
        if (holder == null) {
            throw new IllegalStateException("FlowManager.init() has not been called");
        }
        return holder;
    }

    public static ModelAdapter getModelAdapter(Class table) {
        ModelAdapter adapter = getDatabaseForTable(table).getModelAdapterForTable(table);
        if (adapter == null) {
            throw new IllegalStateException("No model adapter for table " + table);
        }
        return adapter;
    }

    public static DatabaseDefinition getDatabase(String name) {
        DatabaseDefinition database = holder().getDatabase(name);
        if (database == null) {
            throw new IllegalStateException("Unknown database: " + name);
        }
        return database;
    }

    /**
     * Failed lookups throw IllegalStateException in this stub, where DBFlow's FlowManager throws
     * its InvalidDBConfiguration.
     */
    public static DatabaseDefinition getDatabaseForTable(Class table) {
        DatabaseDefinition database = holder().getDatabaseForTable(table);
        if (database == null) {
            throw new IllegalStateException("No database for table " + table);
        }
        return database;
    }

    public static Class getTableClassForName(String databaseName, String tableName) {
        Class table = getDatabase(databaseName).getModelClassForName(tableName);
        if (table == null) {
            throw new IllegalStateException("Unknown table " + tableName + " in database " + databaseName);
        }
        return table;
    }
}
