// Stand-in for DBFlow's BaseContentProvider: bulk inserts and batches run in one transaction.
package com.raizlabs.android.dbflow.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;

public abstract class BaseContentProvider extends ContentProvider {

    public interface PropertyConverter {
    }

    public abstract String getDatabaseName();

    protected abstract int bulkInsert(Uri uri, ContentValues values);

    /**
     * onCreate does not set up FlowManager here, so FlowManager.init must run before this provider
     * is used. DBFlow's provider initialises FlowManager from its own context.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        DatabaseWrapper database = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase();
        int count = 0;
        database.beginTransaction();
        try {
            for (ContentValues value : values) {
                count += bulkInsert(uri, value);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        DatabaseWrapper database = FlowManager.getDatabase(getDatabaseName()).getWritableDatabase();
        database.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }
}
