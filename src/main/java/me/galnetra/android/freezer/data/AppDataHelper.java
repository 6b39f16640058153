/*
 * Provides static helpers that reach model tables through the Android ContentResolver rather than
 * the database directly. deleteFromProvider sends a condition clause as the selection string.
 * bulkSave turns each model into an update or an insert, using the table's DBFlow adapter, and
 * applies them all in one batch under the provider authority. The read helpers pass through to
 * ContentUtils query methods, and three of them are fixed to AppItem's content URI. FlowManager
 * must already be initialized, because deleteFromProvider and bulkSave take the context and the
 * adapter from it.
 */
package me.galnetra.android.freezer.data;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Extending ContentUtils lets getArrayFromProvider call the inherited queryList without qualifying
 * it.
 */
public class AppDataHelper extends com.raizlabs.android.dbflow.structure.provider.ContentUtils {

    public static <TableClass extends com.raizlabs.android.dbflow.structure.Model> int deleteFromProvider
            (Uri contentUri, Class<TableClass> table, com.raizlabs.android.dbflow.sql.language.ConditionGroup conditionClause) {
        int result = 0;
        FlowManager.getModelAdapter(table);
        ContentResolver cr = FlowManager.getContext().getContentResolver();
        // The clause's query text is the whole selection and no selection arguments are passed, so
        // the compared values sit inline in that text.
        result = cr.delete(contentUri, conditionClause.getQuery(), null);
        // Deleting zero rows is only logged as a warning, and the caller still receives the
        // resolver's count of 0.
        if (result <= 0) {
            com.raizlabs.android.dbflow.config.FlowLog.log(com.raizlabs.android.dbflow.config.FlowLog.Level.W,
                    "A delete on " + table + " within the ContentResolver appeared to fail.");
        }

        return result;
    }

    // Saves all models in one batch: existing rows are updated, the others inserted.
    public static <TableClass extends com.raizlabs.android.dbflow.structure.Model> int bulkSave(Uri contentUri, Class<TableClass> table, List<TableClass> modelList) {
        int result = 0;
        // A null or empty list returns 0 without touching the resolver.
        if (modelList != null && modelList.size() != 0) {
            com.raizlabs.android.dbflow.structure.ModelAdapter adapter = FlowManager.getModelAdapter(table);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(modelList.size());
            ContentResolver cr = FlowManager.getContext().getContentResolver();
            ContentProviderResult[] results = null;
            for (TableClass model : modelList) {
                ContentValues contentValues = new ContentValues();
                // The values are bound once, before the branch, and the same object serves either
                // the update or the insert.
                adapter.bindToContentValues(contentValues, model);
                // The update-or-insert choice is made per model before the batch runs, so the
                // batch holds one operation per model in list order.
                if(adapter.exists(model)) {
                    // The update targets the row through the adapter's primary key clause:
                    // packageid for AppItem, and packageid plus className for AppService.
                    operations.add(ContentProviderOperation.newUpdate(contentUri)
                            .withSelection(adapter.getPrimaryConditionClause(model).getQuery(), null)
                            .withValues(contentValues)
                            .build());
                }else {
                    operations.add(ContentProviderOperation.newInsert(contentUri)
                            .withValues(contentValues)
                            .build());
                }
            }
            try {
                // This authority has to be the one inside the content URIs used with the batch,
                // such as AppService.contentUri, or the resolver cannot route the operations.
                results = cr.applyBatch("me.galnetra.android.freezer.provider", operations);
            }catch (Exception e) {
                // Any failure is printed and sent to Answers with its message; results stays null,
                // so the method reports 0.
                e.printStackTrace();
                CustomEvent myCustomEvent = new CustomEvent("bulkSave Error")
                        .putCustomAttribute("error", e.getMessage());
                Answers.getInstance().logCustom(myCustomEvent);
            }

            if(results == null) {
                return 0;
            }
            int length = results.length;

            // Only update results carry a count, because an insert result holds a URI and a null
            // count. For example, three models where two existing rows each update one row and one
            // is inserted give 1 + 1 = 2.
            for(int index = 0; index < length; ++index) {
                ContentProviderResult batchResult = results[index];
                if(batchResult.count != null) {
                    result += batchResult.count;
                }
            }

            return result;
        } else {
            return 0;
        }
    }

    /**
     * A pass-through to the inherited queryList; orderBy is handed on unchanged.
     */
    public static <TableClass extends com.raizlabs.android.dbflow.structure.Model> List<TableClass> getArrayFromProvider
            (Uri contentUri, Class<TableClass> table, com.raizlabs.android.dbflow.sql.language.ConditionGroup conditionClause, String orderBy) {
        return queryList(contentUri, table, conditionClause, orderBy);
    }

    /**
     * The empty clause adds no condition, so every AppItem row is returned.
     */
    public static List<AppItem> getAllItems () {
        return com.raizlabs.android.dbflow.structure.provider.ContentUtils.queryList(AppItem.contentUri, AppItem.class,
                com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause(), null);
    }

    /**
     * packageid is the AppItem primary key, so at most one row can match.
     */
    public static AppItem getItemByPackageId(String packageId) {
        return com.raizlabs.android.dbflow.structure.provider.ContentUtils.querySingle(AppItem.contentUri, AppItem.class,
                com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause(AppItemColumns.packageId.eq(packageId)), null);
    }

    /**
     * Matches rows whose state column holds the ACTIVE value that AppItemAdapter writes.
     */
    public static List<AppItem> getActiveItems() {
        return com.raizlabs.android.dbflow.structure.provider.ContentUtils.queryList(AppItem.contentUri, AppItem.class,
                com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause(AppItemColumns.state.eq(AppItem.AppState.ACTIVE)), null);
    }

}
