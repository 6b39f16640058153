// Stand-in for DBFlow's Property: a column that builds escaped equality conditions.
package com.raizlabs.android.dbflow.sql.language.property;

import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;

public class Property<T> implements IProperty {

    private final String columnName;

    /**
     * The table argument is dropped here, while DBFlow's Property keeps it and returns it from
     * getTable().
     */
    public Property(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    public SQLOperator eq(T value) {
        final String query = "`" + columnName + "`" + (value == null ? " IS NULL" : "=" + toSql(value));
        return new SQLOperator() {
            @Override
            public String getQuery() {
                return query;
            }
        };
    }

    public SQLOperator is(T value) {
        return eq(value);
    }

    public String getCursorKey() {
        return columnName;
    }

    private static String toSql(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return DatabaseUtils.sqlEscapeString(((Enum<?>) value).name());
        }
        return DatabaseUtils.sqlEscapeString(value.toString());
    }
}
