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

public class AppDataHelper extends com.raizlabs.android.dbflow.structure.b.b_2 {

    /**
     * Returns the provider's deleted-row count. A result of 0 or less only logs a warning and
     * nothing is thrown. selectionArgs is null, so every value must already be inside the clause
     * text.
     */
    public static <TableClass extends com.raizlabs.android.dbflow.structure.f> int deleteFromProvider
            (Uri contentUri, Class<TableClass> table, com.raizlabs.android.dbflow.e.a.e conditionClause) {
        int result = 0;
        FlowManager.g(table);
        ContentResolver cr = FlowManager.b().getContentResolver();
        result = cr.delete(contentUri, conditionClause.a(), null);
        if (result <= 0) {
            com.raizlabs.android.dbflow.config.f.a(com.raizlabs.android.dbflow.config.f.a_2.W,
                    "A delete on " + table + " within the ContentResolver appeared to fail.");
        }

        return result;
    }

    // Saves all models in one batch: existing rows are updated, the others inserted.
    public static <TableClass extends com.raizlabs.android.dbflow.structure.f> int bulkSave(Uri contentUri, Class<TableClass> table, List<TableClass> modelList) {
        int result = 0;
        // A null or empty list returns 0 without touching the resolver.
        if (modelList != null && modelList.size() != 0) {
            com.raizlabs.android.dbflow.structure.g adapter = FlowManager.g(table);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(modelList.size());
            ContentResolver cr = FlowManager.b().getContentResolver();
            ContentProviderResult[] results = null;
            for (TableClass model : modelList) {
                ContentValues contentValues = new ContentValues();
                adapter.a(contentValues, model);
                if(adapter.b(model)) {
                    operations.add(ContentProviderOperation.newUpdate(contentUri)
                            .withSelection(adapter.c(model).a(), null)
                            .withValues(contentValues)
                            .build());
                }else {
                    operations.add(ContentProviderOperation.newInsert(contentUri)
                            .withValues(contentValues)
                            .build());
                }
            }
            try {
                // All operations go in one batch to the provider named here, so this authority
                // must be the one in contentUri.
                results = cr.applyBatch("com.example.android.freezer.provider", operations);
            }catch (Exception e) {
                e.printStackTrace();
                CustomEvent myCustomEvent = new CustomEvent("bulkSave Error")
                        .putCustomAttribute("error", e.getMessage());
                Answers.getInstance().logCustom(myCustomEvent);
            }

            if(results == null) {
                return 0;
            }
            ContentProviderResult[] resultArray = results;
            int length = results.length;

            // Insert results carry a URI and no count, so only updates add to the total. For
            // example, 2 updates of one row each plus 3 inserts return 2.
            for(int index = 0; index < length; ++index) {
                ContentProviderResult result1 = resultArray[index];
                if(result1.count != null) {
                    result += result1.count.intValue();
                }
            }

            return result;
        } else {
            return 0;
        }
    }

    /**
     * An empty condition clause selects every row.
     */
    public static List<AppItem> getAllItems () {
        return com.raizlabs.android.dbflow.structure.b.b_2.a(AppItem.contentUri, AppItem.class,
                com.raizlabs.android.dbflow.e.a.e.h(), null);
    }

    public static AppItem getItemByPackageId(String packageId) {
        return com.raizlabs.android.dbflow.structure.b.b_2.b(AppItem.contentUri, AppItem.class,
                com.raizlabs.android.dbflow.e.a.e.a(AppItemColumns.packageId.a(packageId)), null);
    }

    public static List<AppItem> getActiveItems() {
        return com.raizlabs.android.dbflow.structure.b.b_2.a(AppItem.contentUri, AppItem.class,
                com.raizlabs.android.dbflow.e.a.e.a(AppItemColumns.state.a(AppItem.ItemState.ACTIVE)), null);
    }

}
