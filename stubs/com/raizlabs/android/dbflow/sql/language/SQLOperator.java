// Stand-in for DBFlow's SQLOperator: a piece of a WHERE clause.
package com.raizlabs.android.dbflow.sql.language;

public interface SQLOperator {

    String getQuery();
}
