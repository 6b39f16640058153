// Stand-in for DBFlow's DatabaseDefinition: one SQLite database and the adapters of its tables.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DatabaseDefinition {

    private final Map<Class<?>, ModelAdapter> adapters = new LinkedHashMap<>();
    private DatabaseWrapper wrapper;

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    protected void addModelAdapter(ModelAdapter adapter, DatabaseHolder holder) {
        adapters.put(adapter.getModelClass(), adapter);
        holder.putDatabaseForTable(adapter.getModelClass(), this);
    }

    public ModelAdapter getModelAdapterForTable(Class table) {
        return adapters.get(table);
    }

    public Class getModelClassForName(String tableName) {
        for (ModelAdapter adapter : adapters.values()) {
            if (adapter.getTableName().replace("`", "").equals(tableName)) {
                return adapter.getModelClass();
            }
        }
        return null;
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (wrapper == null) {
            SQLiteOpenHelper helper = new SQLiteOpenHelper(FlowManager.getContext(),
                    getDatabaseName() + ".db", null, getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (ModelAdapter adapter : adapters.values()) {
                        db.execSQL(adapter.getCreationQuery());
                    }
                }

                // onUpgrade does nothing in this stub, whereas DBFlow runs the database's
                // migrations on a version change. A table changed between versions is therefore
                // left as it was.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            wrapper = new DatabaseWrapper(helper.getWritableDatabase());
        }
        return wrapper;
    }
}
