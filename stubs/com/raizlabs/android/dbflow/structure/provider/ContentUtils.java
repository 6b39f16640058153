// Stand-in for DBFlow's ContentUtils: only the members this app calls, working on a ContentResolver.
package com.raizlabs.android.dbflow.structure.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ContentUtils {

    public static Uri buildUriWithAuthority(String authority, String... paths) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority);
        for (String path : paths) {
            builder.appendPath(path);
        }
        return builder.build();
    }

    public static <T extends Model> List<T> queryList(Uri uri, Class<T> table, ConditionGroup where,
                                                      String orderBy, String... columns) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        String[] projection = columns == null || columns.length == 0 ? null : columns;
        Cursor cursor = resolver().query(uri, projection, where.getQuery(), null, orderBy);
        List<T> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static <T extends Model> T querySingle(Uri uri, Class<T> table, ConditionGroup where,
                                                  String orderBy, String... columns) {
        List<T> list = queryList(uri, table, where, orderBy, columns);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Gives 1, or 0 when the resolver returns null, whereas DBFlow's insert returns the Uri the
     * resolver gave back.
     */
    public static <T extends Model> int insert(Uri insertUri, T model) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(model.getClass());
        ContentValues values = new ContentValues();
        adapter.bindToInsertValues(values, model);
        Uri result = resolver().insert(insertUri, values);
        if (result == null) {
            return 0;
        }
        adapter.updateAutoIncrement(model, Long.valueOf(result.getLastPathSegment()));
        return 1;
    }

    public static <T extends Model> int update(Uri updateUri, T model) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(model.getClass());
        ContentValues values = new ContentValues();
        adapter.bindToContentValues(values, model);
        return resolver().update(updateUri, values,
                adapter.getPrimaryConditionClause(model).getQuery(), null);
    }

    public static <T extends Model> int delete(Uri deleteUri, T model) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(model.getClass());
        return resolver().delete(deleteUri, adapter.getPrimaryConditionClause(model).getQuery(), null);
    }

    private static ContentResolver resolver() {
        return FlowManager.getContext().getContentResolver();
    }
}
