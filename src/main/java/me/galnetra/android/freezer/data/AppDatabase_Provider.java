/*
 * Exposes three database tables, AppItem, AppService and ShortcutItem, through a content provider
 * under one authority, with UriMatcher codes 0, 1 and 2 picking the table for each call. Every
 * operation goes to the writable database named "freezer" obtained from FlowManager. Insert and
 * update take their SQLite conflict algorithm from the table's DBFlow model adapter, so conflict
 * handling follows the model's settings. Writers notify observers of the request URI, and query
 * registers that URI on its cursor, so open cursors learn of changes made through this provider.
 * An unmatched URI throws from every operation except query, which returns null.
 */
package me.galnetra.android.freezer.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;

public final class AppDatabase_Provider extends com.raizlabs.android.dbflow.provider.BaseContentProvider {

    /**
     * Starts with NO_MATCH so any URI not registered below matches -1 and falls to each switch's
     * default.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The codes must stay in step with the case labels in every method below. Each path is a
        // bare table name, so a URI with a row-id segment matches nothing and rows are picked only
        // by selection.
        uriMatcher.addURI("me.galnetra.android.freezer.provider", "AppItem", 0);
        uriMatcher.addURI("me.galnetra.android.freezer.provider", "AppService", 1);
        uriMatcher.addURI("me.galnetra.android.freezer.provider", "ShortcutItem", 2);
    }

    @Override
    public final String getDatabaseName() {
        // Must equal the name passed to FlowManager.getDatabase in every method below.
        return "freezer";
    }

    @Override
    public final String getType(Uri uri) {
        // Each table is reported as a directory MIME type, since no single-row URIs are
        // registered.
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/AppItem";
            case 1:
                return "vnd.android.cursor.dir/AppService";
            case 2:
                return "vnd.android.cursor.dir/ShortcutItem";
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        // Stays null for an unmatched URI, since this switch has no default, and that null cursor
        // is returned to the caller.
        Cursor retCursor = null;
        switch (uriMatcher.match(uri)) {
            case 0:
                // Projection, selection, arguments and sort order pass through unchanged; grouping
                // and having are always null.
                retCursor =
                        FlowManager.getDatabase("freezer").getWritableDatabase().query("AppItem",
                                projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 1:
                retCursor =
                        FlowManager.getDatabase("freezer").getWritableDatabase().query("AppService",
                                projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                retCursor =
                        FlowManager.getDatabase("freezer").getWritableDatabase().query("ShortcutItem",
                                projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }

        if (retCursor != null) {
            // Registering the request URI lets the cursor hear the notifyChange calls that insert,
            // update and delete make on that same URI.
            retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return retCursor;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        Uri retUri;
        long insertedId;
        switch (uriMatcher.match(uri)) {
            case 0:
                // The adapter is looked up only to read the table's insert conflict action, which
                // ConflictAction turns into the SQLite algorithm constant.
                com.raizlabs.android.dbflow.structure.ModelAdapter adapter =
                        FlowManager.getModelAdapter(FlowManager.getTableClassForName("freezer", "AppItem"));
                insertedId =
                        FlowManager.getDatabase("freezer").getWritableDatabase().insertWithOnConflict("AppItem", null, values, com.raizlabs.android.dbflow.annotation.ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
                // Observers are notified whatever id the insert returned.
                getContext().getContentResolver().notifyChange(uri, null);
                // The result is the table URI with the new row id appended, for example
                // .../AppItem/12 for id 12, even though such id URIs do not match this provider's
                // own matcher.
                retUri = ContentUris.withAppendedId(uri, insertedId);
                break;
            case 1:
                adapter =
                        FlowManager.getModelAdapter(FlowManager.getTableClassForName("freezer", "AppService"));
                insertedId =
                        FlowManager.getDatabase("freezer").getWritableDatabase().insertWithOnConflict("AppService", null, values, com.raizlabs.android.dbflow.annotation.ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                retUri = ContentUris.withAppendedId(uri, insertedId);
                break;
            case 2:
                adapter =
                        FlowManager.getModelAdapter(FlowManager.getTableClassForName("freezer", "ShortcutItem"));
                insertedId =
                        FlowManager.getDatabase("freezer").getWritableDatabase().insertWithOnConflict("ShortcutItem", null, values, com.raizlabs.android.dbflow.annotation.ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                retUri = ContentUris.withAppendedId(uri, insertedId);
                break;
            default:
                throw new IllegalStateException("Unknown Uri" + uri);
        }

        return retUri;
    }

    /**
     * Inserts one ContentValues and reports 1 when a positive row id came back, 0 otherwise. It
     * notifies observers either way.
     */
    @Override
    protected final int bulkInsert(Uri uri, ContentValues values) {
        long insertedId;
        int insertedCount;
        switch (uriMatcher.match(uri)) {
            case 0:
                com.raizlabs.android.dbflow.structure.ModelAdapter adapter =
                        FlowManager.getModelAdapter(FlowManager.getTableClassForName("freezer", "AppItem"));
                insertedId =
                        FlowManager.getDatabase("freezer").getWritableDatabase().insertWithOnConflict("AppItem", null, values, com.raizlabs.android.dbflow.annotation.ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                insertedCount = insertedId > 0 ? 1 : 0;
                break;
            case 1:
                adapter =
                        FlowManager.getModelAdapter(FlowManager.getTableClassForName("freezer", "AppService"));
                insertedId =
                        FlowManager.getDatabase("freezer").getWritableDatabase().insertWithOnConflict("AppService", null, values, com.raizlabs.android.dbflow.annotation.ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                insertedCount = insertedId > 0 ? 1 : 0;
                break;
            case 2:
                adapter =
                        FlowManager.getModelAdapter(FlowManager.getTableClassForName("freezer", "ShortcutItem"));
                insertedId =
                        FlowManager.getDatabase("freezer").getWritableDatabase().insertWithOnConflict("ShortcutItem", null, values, com.raizlabs.android.dbflow.annotation.ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getInsertOnConflictAction()));
                getContext().getContentResolver().notifyChange(uri, null);
                insertedCount = insertedId > 0 ? 1 : 0;
                break;
            default:
                throw new IllegalStateException("Unknown Uri" + uri);
        }

        return insertedCount;
    }

    /**
     * Returns the number of rows deleted, 0 when nothing matched, and notifies observers only when
     * at least one row went.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        long retCode;
        // Do not make a delete query return null. That is not good practice
        // at all. If nothing was deleted, return a 0 for number of rows deleted.
        switch (uriMatcher.match(uri)) {
            case 0:
                retCode = FlowManager.getDatabase("freezer").getWritableDatabase().delete("AppItem", selection, selectionArgs);
                if (retCode > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                // The long count is narrowed to int for the ContentProvider return type.
                rowsDeleted = (int) retCode;
                break;
            case 1:
                retCode = FlowManager.getDatabase("freezer").getWritableDatabase().delete("AppService", selection, selectionArgs);
                if (retCode > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                rowsDeleted = (int) retCode;
                break;
            case 2:
                retCode = FlowManager.getDatabase("freezer").getWritableDatabase().delete("ShortcutItem", selection, selectionArgs);
                if (retCode > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                rowsDeleted = (int) retCode;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }

        return rowsDeleted;
    }

    /**
     * Mirrors insert: the adapter supplies the update conflict action, but notification happens
     * only when the update touched at least one row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int rowsUpdated;
        long retCode;
        switch (uriMatcher.match(uri)) {
            case 0:
                com.raizlabs.android.dbflow.structure.ModelAdapter adapter =
                        FlowManager.getModelAdapter(FlowManager.getTableClassForName("freezer", "AppItem"));
                retCode =
                        FlowManager.getDatabase("freezer").getWritableDatabase().updateWithOnConflict("AppItem", values, selection, selectionArgs, com.raizlabs.android.dbflow.annotation.ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getUpdateOnConflictAction()));
                if (retCode > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                rowsUpdated = (int) retCode;
                break;
            case 1:
                adapter =
                        FlowManager.getModelAdapter(FlowManager.getTableClassForName("freezer", "AppService"));
                retCode =
                        FlowManager.getDatabase("freezer").getWritableDatabase().updateWithOnConflict("AppService", values, selection, selectionArgs, com.raizlabs.android.dbflow.annotation.ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getUpdateOnConflictAction()));
                if (retCode > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                rowsUpdated = (int) retCode;
                break;
            case 2:
                adapter =
                        FlowManager.getModelAdapter(FlowManager.getTableClassForName("freezer", "ShortcutItem"));
                retCode =
                        FlowManager.getDatabase("freezer").getWritableDatabase().updateWithOnConflict("ShortcutItem", values, selection, selectionArgs, com.raizlabs.android.dbflow.annotation.ConflictAction.getSQLiteDatabaseAlgorithmInt(adapter.getUpdateOnConflictAction()));
                if (retCode > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                rowsUpdated = (int) retCode;
                break;
            default:
                throw new IllegalStateException("Unknown Uri" + uri);
        }

        return rowsUpdated;
    }
}
