// Stand-in for DBFlow's SQLiteType: SQLite column types.
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    INTEGER, REAL, TEXT, BLOB
}
