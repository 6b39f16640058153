/*
 * Maps AppService to the AppService table for DBFlow, in the same shape as the AppItem adapter.
 * The untyped overrides cast and forward. toContentValues serves provider writes, bindToStatement
 * fills the three-placeholder INSERT, and loadFromCursor rebuilds a model by column name. Rows are
 * identified by the pair of packageid and className, and the boolean state is stored as the
 * integer 1 or 0.
 */
package me.galnetra.android.freezer.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.Select;

public final class AppServiceAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

    // Untyped overrides of the base adapter; each one forwards to the typed method below.
    @Override
    public com.raizlabs.android.dbflow.structure.Model newInstance() {
        return newAppService();
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, com.raizlabs.android.dbflow.structure.Model model) {
        putValues(contentValues, (AppService) model);
    }

    @Override
    public void loadFromCursor(Cursor cursor, com.raizlabs.android.dbflow.structure.Model model) {
        loadFromCursor(cursor, (AppService) model);
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, com.raizlabs.android.dbflow.structure.Model model, int start) {
        bindToStatement(statement, (AppService) model, start);
    }

    @Override
    public boolean exists(com.raizlabs.android.dbflow.structure.Model model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return exists((AppService) model, wrapper);
    }

    @Override
    public void bindToInsertValues(ContentValues contentValues, com.raizlabs.android.dbflow.structure.Model model) {
        toContentValues(contentValues, (AppService) model);
    }

    @Override
    public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(com.raizlabs.android.dbflow.structure.Model model) {
        return getPrimaryConditionClause((AppService) model);
    }

    public AppServiceAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition, com.raizlabs.android.dbflow.config.DatabaseHolder holderDefinition) {
        super(holderDefinition);
    }


    @Override
    public final Class<AppService> getModelClass() {
        return AppService.class;
    }

    @Override
    public final String getTableName() {
        return "`AppService`";
    }

    /**
     * All three columns are always present: a null string becomes an explicit null and state is
     * never null.
     */
    public final void toContentValues(ContentValues contentValues, AppService model) {
        if (model.packageId != null) {
            contentValues.put(AppServiceColumns.packageId.getCursorKey(), model.packageId);
        } else {
            contentValues.putNull(AppServiceColumns.packageId.getCursorKey());
        }
        if (model.className != null) {
            contentValues.put(AppServiceColumns.className.getCursorKey(), model.className);
        } else {
            contentValues.putNull(AppServiceColumns.className.getCursorKey());
        }
        // For example, state true is stored as 1 and false as 0.
        contentValues.put(AppServiceColumns.state.getCursorKey(), model.state ? 1 : 0);
    }

    public final void putValues(ContentValues contentValues, AppService model) {
        toContentValues(contentValues, model);
    }

    /**
     * Binds positions start+1 to start+3 in the column order of the INSERT query. state goes in
     * as 1L or 0L, matching toContentValues.
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, AppService model, int start) {
        // With start 0, packageid binds to position 1, className to 2 and state to 3, following
        // the INSERT column order.
        if (model.packageId != null) {
            statement.bindString(1 + start, model.packageId);
        } else {
            statement.bindNull(start + 1);
        }
        if (model.className != null) {
            statement.bindString(2 + start, model.className);
        } else {
            statement.bindNull(start + 2);
        }
        statement.bindLong(3 + start, model.state ? 1L : 0L);
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `AppService`(`packageid`,`className`,`state`) VALUES (?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // A composite primary key and a UNIQUE constraint with ON CONFLICT FAIL cover the same
        // pair. A second insert with an existing packageid and className therefore fails instead
        // of replacing the row. bulkSave avoids this by choosing an update when exists finds the
        // row.
        return "CREATE TABLE IF NOT EXISTS `AppService`(`packageid` TEXT,`className` TEXT,`state` INTEGER, UNIQUE(`packageid`,`className`) ON CONFLICT FAIL, PRIMARY KEY(`packageid`,`className`));";
    }

    public final void loadFromCursor(Cursor cursor, AppService model) {
        // A missing column or an SQL NULL resets the field to null rather than keeping a previous
        // value.
        int index = cursor.getColumnIndex("packageid");
        if (index != -1 && !cursor.isNull(index)) {
            model.packageId = cursor.getString(index);
        } else {
            model.packageId = null;
        }
        index = cursor.getColumnIndex("className");
        if (index != -1 && !cursor.isNull(index)) {
            model.className = cursor.getString(index);
        } else {
            model.className = null;
        }
        index = cursor.getColumnIndex("state");
        if (index != -1 && !cursor.isNull(index)) {
            // Only exactly 1 reads as true; 0, 2 or any other integer reads as false.
            model.state = cursor.getInt(index) == 1;
        } else {
            // An absent state column or NULL yields false.
            model.state = false;
        }
    }

    /**
     * With the two-column key the count is 0 or 1, so a positive count means the row exists.
     */
    public final boolean exists(AppService model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return new Select(com.raizlabs.android.dbflow.sql.language.Method.count(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])).from(AppService.class)
                .where(new SQLOperator[]{getPrimaryConditionClause(model)}).count(wrapper) > 0L;
    }

    /**
     * Both key columns are joined with AND, following the PRIMARY KEY in getCreationQuery.
     * Matching on packageid alone would also hit the package's other components.
     */
    public final com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(AppService model) {
        com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
        clause.and(AppServiceColumns.packageId.eq(model.packageId));
        clause.and(AppServiceColumns.className.eq(model.className));
        return clause;
    }

    /**
     * newInstance relies on this method to create an empty model for loadFromCursor to fill.
     */
    public final AppService newAppService() {
        return new AppService();
    }
}
