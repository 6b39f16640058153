// Stand-in for DBFlow's ModelAdapter: only the members this app calls, working on SQLite.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.annotation.ConflictAction;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public abstract class ModelAdapter<T extends Model> {

    // The holder is accepted for the generated constructors; registration goes through DatabaseDefinition.
    public ModelAdapter(DatabaseHolder holder) {
    }

    public abstract T newInstance();

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract String getCreationQuery();

    public abstract String getInsertStatementQuery();

    public abstract void bindToContentValues(ContentValues values, T model);

    public abstract void bindToInsertValues(ContentValues values, T model);

    public abstract void loadFromCursor(Cursor cursor, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract ConditionGroup getPrimaryConditionClause(T model);

    public boolean exists(T model) {
        return exists(model, FlowManager.getDatabaseForTable(getModelClass()).getWritableDatabase());
    }

    public void updateAutoIncrement(T model, Number id) {
    }

    public ConflictAction getInsertOnConflictAction() {
        return ConflictAction.ABORT;
    }

    public ConflictAction getUpdateOnConflictAction() {
        return ConflictAction.ABORT;
    }
}
