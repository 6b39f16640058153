/*
 * Converts AppItem objects to and from the AppItem table for DBFlow. toContentValues feeds the
 * content provider path and bindToStatement fills the prepared INSERT. loadFromCursor fills a
 * model from a query row, and exists with getPrimaryConditionClause finds a row by its packageid
 * key. The untyped overrides cast the generic model before forwarding, so passing any other model
 * type throws ClassCastException. The two enum fields are stored as text names and rebuilt with
 * valueOf.
 */
package me.galnetra.android.freezer.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.Select;
import me.galnetra.android.freezer.core.AppState;

/**
 * Maps AppItem fields to the `AppItem` table. Three column lists must stay in the same order and
 * spelling: the INSERT query, the positions in bindToStatement and the names read in
 * loadFromCursor.
 */
public final class AppItemAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter {

    // Untyped overrides of the base adapter; each one forwards to the typed method below.
    @Override
    public com.raizlabs.android.dbflow.structure.Model newInstance() {
        return newAppItem();
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, com.raizlabs.android.dbflow.structure.Model model) {
        // bindToContentValues and bindToInsertValues both end in toContentValues, so provider
        // writes and direct inserts carry the same eight columns.
        putValues(contentValues, (AppItem) model);
    }

    @Override
    public void loadFromCursor(Cursor cursor, com.raizlabs.android.dbflow.structure.Model model) {
        loadFromCursor(cursor, (AppItem) model);
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, com.raizlabs.android.dbflow.structure.Model model, int start) {
        bindToStatement(statement, (AppItem) model, start);
    }

    @Override
    public boolean exists(com.raizlabs.android.dbflow.structure.Model model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return exists((AppItem) model, wrapper);
    }

    @Override
    public void bindToInsertValues(ContentValues contentValues, com.raizlabs.android.dbflow.structure.Model model) {
        toContentValues(contentValues, (AppItem) model);
    }

    @Override
    public com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(com.raizlabs.android.dbflow.structure.Model model) {
        return getPrimaryConditionClause((AppItem) model);
    }

    public AppItemAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition, com.raizlabs.android.dbflow.config.DatabaseHolder holderDefinition) {
        super(holderDefinition);
    }


    @Override
    public final Class<AppItem> getModelClass() {
        return AppItem.class;
    }

    @Override
    public final String getTableName() {
        // The name is returned already backtick-quoted because it is spliced into SQL text.
        return "`AppItem`";
    }

    /**
     * Field and column names differ here: packageName goes to packageid, freezeState to appState,
     * and flags to system. A null reference is written as an explicit null, so
     * every column is always present in the values.
     */
    public final void toContentValues(ContentValues contentValues, AppItem model) {
        if (model.label != null) {
            contentValues.put(AppItemColumns.label.getCursorKey(), model.label);
        } else {
            contentValues.putNull(AppItemColumns.label.getCursorKey());
        }
        if (model.packageName != null) {
            contentValues.put(AppItemColumns.packageId.getCursorKey(), model.packageName);
        } else {
            contentValues.putNull(AppItemColumns.packageId.getCursorKey());
        }
        // Enums are stored by name(). Renaming an AppItem.AppState or core.AppState constant makes
        // rows written before the rename unreadable in loadFromCursor.
        Object refstate = null;
        if (model.state != null) {
            refstate = model.state.name();
        }
        if (refstate != null) {
            contentValues.put(AppItemColumns.state.getCursorKey(), (String) refstate);
        } else {
            contentValues.putNull(AppItemColumns.state.getCursorKey());
        }
        refstate = null;
        if (model.freezeState != null) {
            refstate = model.freezeState.name();
        }
        if (refstate != null) {
            contentValues.put(AppItemColumns.appState.getCursorKey(), (String) refstate);
        } else {
            contentValues.putNull(AppItemColumns.appState.getCursorKey());
        }
        // hide and flags have no null branch, so this path always writes a number to those
        // columns.
        contentValues.put(AppItemColumns.hide.getCursorKey(), model.hide);
        contentValues.put(AppItemColumns.system.getCursorKey(), model.flags);

        if (model.pinyin != null) {
            contentValues.put(AppItemColumns.pinyin.getCursorKey(), model.pinyin);
        } else {
            contentValues.putNull(AppItemColumns.pinyin.getCursorKey());
        }
        // lastUpdateTime is likewise always written as a number, never null.
        contentValues.put(AppItemColumns.lastUpdateTime.getCursorKey(), model.lastUpdateTime);
    }

    /**
     * The untyped bindToContentValues calls this name; it produces exactly what toContentValues
     * produces.
     */
    public final void putValues(ContentValues contentValues, AppItem model) {
        toContentValues(contentValues, model);
    }

    /**
     * Positions run from start+1 to start+8 in the INSERT query's column order. A null field
     * takes the one-argument call with only its position. Moving an INSERT column without moving it
     * here shifts every later value.
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, AppItem model, int start) {
        if (model.label != null) {
            // With start 0, label takes position 1, the first column of the INSERT query.
            statement.bindString(1 + start, model.label);
        } else {
            statement.bindNull(start + 1);
        }
        if (model.packageName != null) {
            statement.bindString(2 + start, model.packageName);
        } else {
            statement.bindNull(start + 2);
        }
        Object refstate = null;
        if (model.state != null) {
            refstate = model.state.name();
        }
        if (refstate != null) {
            statement.bindString(3 + start, (String) refstate);
        } else {
            statement.bindNull(start + 3);
        }
        refstate = null;
        if (model.freezeState != null) {
            refstate = model.freezeState.name();
        }
        if (refstate != null) {
            statement.bindString(4 + start, (String) refstate);
        } else {
            statement.bindNull(start + 4);
        }
        // With start 0, hide lands on position 5 and flags on 6, matching `hide` and `system` as
        // the fifth and sixth INSERT columns.
        statement.bindLong(5 + start, model.hide);
        statement.bindLong(6 + start, model.flags);

        if (model.pinyin != null) {
            statement.bindString(7 + start, model.pinyin);
        } else {
            statement.bindNull(start + 7);
        }
        // Position start+8 is the last of the eight placeholders; a ninth column would need a
        // matching placeholder and binding.
        statement.bindLong(8 + start, model.lastUpdateTime);
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `AppItem`(`label`,`packageid`,`state`,`appState`,`hide`,`system`,`pinyin`,`lastUpdateTime`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // packageid is NOT NULL and the only primary key, so a model whose packageName is null
        // cannot be inserted, since bindToStatement would bind NULL there.
        return "CREATE TABLE IF NOT EXISTS `AppItem`(`label` TEXT,`packageid` TEXT NOT NULL,`state` null,`appState` null,`hide` INTEGER,`system` INTEGER,`pinyin` TEXT,`lastUpdateTime` INTEGER, PRIMARY KEY(`packageid`));";
    }

    public final void loadFromCursor(Cursor cursor, AppItem model) {
        // Columns are found by name, so cursor column order does not matter. A missing column
        // (index -1) or an SQL NULL resets the field to null or 0 rather than keeping a previous
        // value.
        int index = cursor.getColumnIndex("label");
        if (index != -1 && !cursor.isNull(index)) {
            model.label = cursor.getString(index);
        } else {
            model.label = null;
        }
        index = cursor.getColumnIndex("packageid");
        if (index != -1 && !cursor.isNull(index)) {
            model.packageName = cursor.getString(index);
        } else {
            model.packageName = null;
        }
        index = cursor.getColumnIndex("state");
        if (index != -1 && !cursor.isNull(index)) {
            // valueOf throws IllegalArgumentException when the stored text is not a constant name
            // of AppItem.AppState.
            model.state = AppItem.AppState.valueOf(cursor.getString(index));
        } else {
            model.state = null;
        }
        index = cursor.getColumnIndex("appState");
        if (index != -1 && !cursor.isNull(index)) {
            // The appState column reads into the core AppState enum, a different type from the
            // state field's AppItem.AppState.
            model.freezeState = AppState.valueOf(cursor.getString(index));
        } else {
            model.freezeState = null;
        }
        index = cursor.getColumnIndex("hide");
        if (index != -1 && !cursor.isNull(index)) {
            model.hide = cursor.getInt(index);
        } else {
            model.hide = 0;
        }
        index = cursor.getColumnIndex("system");
        if (index != -1 && !cursor.isNull(index)) {
            // The system column fills the flags field, the reverse of the mapping in
            // toContentValues.
            model.flags = cursor.getInt(index);
        } else {
            model.flags = 0;
        }
        index = cursor.getColumnIndex("pinyin");
        if (index != -1 && !cursor.isNull(index)) {
            model.pinyin = cursor.getString(index);
        } else {
            model.pinyin = null;
        }
        index = cursor.getColumnIndex("lastUpdateTime");
        if (index != -1 && !cursor.isNull(index)) {
            // lastUpdateTime is read with getLong, and an absent value becomes 0.
            model.lastUpdateTime = cursor.getLong(index);
        } else {
            model.lastUpdateTime = 0;
        }
    }

    /**
     * Runs a COUNT query restricted by the primary key clause. Because packageid is the key, the
     * count is 0 or 1, and any positive count means the row exists.
     */
    public final boolean exists(AppItem model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return new Select(com.raizlabs.android.dbflow.sql.language.Method.count(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])).from(AppItem.class)
                .where(new SQLOperator[]{getPrimaryConditionClause(model)}).count(wrapper) > 0L;
    }

    /**
     * Matches on packageid alone, the table's only key column. It must follow the PRIMARY KEY in
     * getCreationQuery().
     */
    public final com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(AppItem model) {
        com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
        clause.and(AppItemColumns.packageId.eq(model.packageName));
        return clause;
    }

    /**
     * newInstance relies on this method to create an empty model for loadFromCursor to fill.
     */
    public final AppItem newAppItem() {
        return new AppItem();
    }
}
