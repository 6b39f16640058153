// Stand-in for DBFlow's DatabaseStatement: the bind calls the generated adapters make.
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseStatement {

    void bindString(int index, String value);

    void bindLong(int index, long value);

    void bindNull(int index);
}
