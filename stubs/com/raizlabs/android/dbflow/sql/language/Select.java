// Stand-in for DBFlow's Select: only SELECT COUNT(*) with an optional WHERE.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class Select {

    private Class<?> table;
    private final ConditionGroup where = ConditionGroup.clause();

    // The properties are ignored: count() always counts rows.
    public Select(IProperty... properties) {
    }

    public Select from(Class table) {
        this.table = table;
        return this;
    }

    public Select where(SQLOperator... conditions) {
        for (SQLOperator condition : conditions) {
            where.and(condition);
        }
        return this;
    }

    public long count(DatabaseWrapper wrapper) {
        String sql = "SELECT COUNT(*) FROM " + FlowManager.getModelAdapter(table).getTableName();
        String condition = where.getQuery();
        if (!condition.isEmpty()) {
            sql += " WHERE " + condition;
        }
        Cursor cursor = wrapper.rawQuery(sql, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
