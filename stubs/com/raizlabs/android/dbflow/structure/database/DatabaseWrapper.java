// Stand-in for DBFlow's DatabaseWrapper: a thin wrapper around an SQLiteDatabase.
package com.raizlabs.android.dbflow.structure.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A concrete class over one SQLiteDatabase in this stub, whereas DBFlow's DatabaseWrapper is an
 * interface that AndroidDatabase implements.
 */
public class DatabaseWrapper {

    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return database.rawQuery(sql, args);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int algorithm) {
        return database.insertWithOnConflict(table, nullColumnHack, values, algorithm);
    }

    public long updateWithOnConflict(String table, ContentValues values, String whereClause,
                                     String[] whereArgs, int algorithm) {
        return database.updateWithOnConflict(table, values, whereClause, whereArgs, algorithm);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
