package me.galnetra.android.freezer.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.e.a.m;
import com.raizlabs.android.dbflow.e.a.o;
import me.galnetra.android.freezer.core.AppState;

/**
 * Maps AppItem fields to the `AppItem` table. Three column lists must stay in the same order and
 * spelling: the INSERT in f(), the positions in bindToStatement and the names read in
 * loadFromCursor.
 */
public final class AppItemAdapter extends com.raizlabs.android.dbflow.structure.g {

    // Untyped overrides of the base adapter; each one forwards to the typed method below.
    @Override
    public com.raizlabs.android.dbflow.structure.f a() {
        return newAppItem();
    }

    @Override
    public void a(ContentValues contentValues, com.raizlabs.android.dbflow.structure.f model) {
        putValues(contentValues, (AppItem) model);
    }

    @Override
    public void a(Cursor cursor, com.raizlabs.android.dbflow.structure.f model) {
        loadFromCursor(cursor, (AppItem) model);
    }

    @Override
    public void a(com.raizlabs.android.dbflow.structure.a.f statement, com.raizlabs.android.dbflow.structure.f model, int start) {
        bindToStatement(statement, (AppItem) model, start);
    }

    @Override
    public boolean a(com.raizlabs.android.dbflow.structure.f model, com.raizlabs.android.dbflow.structure.a.g wrapper) {
        return exists((AppItem) model, wrapper);
    }

    @Override
    public void b(ContentValues contentValues, com.raizlabs.android.dbflow.structure.f model) {
        toContentValues(contentValues, (AppItem) model);
    }

    @Override
    public com.raizlabs.android.dbflow.e.a.e c(com.raizlabs.android.dbflow.structure.f model) {
        return getPrimaryConditionClause((AppItem) model);
    }

    public AppItemAdapter(com.raizlabs.android.dbflow.config.d_2 databaseDefinition, com.raizlabs.android.dbflow.config.c_2 holderDefinition) {
        super(holderDefinition);
    }


    @Override
    public final Class<AppItem> i() {
        return AppItem.class;
    }

    @Override
    public final String b() {
        return "`AppItem`";
    }

    /**
     * Field and column names differ here: packageName goes to packageid, freezeState to appState,
     * usageCount to hide and flags to system. A null reference is written as an explicit null, so
     * every column is always present in the values.
     */
    public final void toContentValues(ContentValues contentValues, AppItem model) {
        if (model.label != null) {
            contentValues.put(AppItemColumns.label.d(), model.label);
        } else {
            contentValues.putNull(AppItemColumns.label.d());
        }
        if (model.packageName != null) {
            contentValues.put(AppItemColumns.packageId.d(), model.packageName);
        } else {
            contentValues.putNull(AppItemColumns.packageId.d());
        }
        // Enums are stored by name(). Renaming a constant in AppItem.ItemState or AppState makes
        // rows written before the rename unreadable in loadFromCursor.
        Object refstate = null;
        if (model.state != null) {
            refstate = model.state.name();
        }
        if (refstate != null) {
            contentValues.put(AppItemColumns.state.d(), (String) refstate);
        } else {
            contentValues.putNull(AppItemColumns.state.d());
        }
        // refstate is reused for the second enum. It must be reset here, or a null freezeState
        // would write the state name into appState.
        refstate = null;
        if (model.freezeState != null) {
            refstate = model.freezeState.name();
        }
        if (refstate != null) {
            contentValues.put(AppItemColumns.appState.d(), (String) refstate);
        } else {
            contentValues.putNull(AppItemColumns.appState.d());
        }
        contentValues.put(AppItemColumns.hide.d(), model.usageCount);
        contentValues.put(AppItemColumns.system.d(), model.flags);

        if (model.pinyin != null) {
            contentValues.put(AppItemColumns.pinyin.d(), model.pinyin);
        } else {
            contentValues.putNull(AppItemColumns.pinyin.d());
        }
        contentValues.put(AppItemColumns.lastUpdateTime.d(), model.lastUpdateTime);
    }

    public final void putValues(ContentValues contentValues, AppItem model) {
        toContentValues(contentValues, model);
    }

    /**
     * Positions run from start+1 to start+8 in the INSERT column order from f(). A null field
     * takes the one-argument call with only its position. Moving a column in f() without moving it
     * here shifts every later value.
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.a.f statement, AppItem model, int start) {
        if (model.label != null) {
            statement.a(1 + start, model.label);
        } else {
            statement.a(start + 1);
        }
        if (model.packageName != null) {
            statement.a(2 + start, model.packageName);
        } else {
            statement.a(start + 2);
        }
        Object refstate = null;
        if (model.state != null) {
            refstate = model.state.name();
        }
        if (refstate != null) {
            statement.a(3 + start, (String) refstate);
        } else {
            statement.a(start + 3);
        }
        refstate = null;
        if (model.freezeState != null) {
            refstate = model.freezeState.name();
        }
        if (refstate != null) {
            statement.a(4 + start, (String) refstate);
        } else {
            statement.a(start + 4);
        }
        statement.a(5 + start, model.usageCount);
        statement.a(6 + start, model.flags);

        if (model.pinyin != null) {
            statement.a(7 + start, model.pinyin);
        } else {
            statement.a(start + 7);
        }
        statement.a(8 + start, model.lastUpdateTime);
    }

    @Override
    public final String f() {
        return "INSERT INTO `AppItem`(`label`,`packageid`,`state`,`appState`,`hide`,`system`,`pinyin`,`lastUpdateTime`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String e() {
        // packageid is NOT NULL and the only primary key column, so a model with a null
        // packageName cannot be inserted.
        return "CREATE TABLE IF NOT EXISTS `AppItem`(`label` TEXT,`packageid` TEXT NOT NULL,`state` null,`appState` null,`hide` INTEGER,`system` INTEGER,`pinyin` TEXT,`lastUpdateTime` INTEGER, PRIMARY KEY(`packageid`));";
    }

    /**
     * A column missing from the cursor is treated like SQL NULL. Object fields become null and
     * numeric fields 0.
     */
    public final void loadFromCursor(Cursor cursor, AppItem model) {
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
            // valueOf throws IllegalArgumentException when the stored text is not a current
            // constant name, for example text written under a constant that was later renamed.
            model.state = AppItem.ItemState.valueOf(cursor.getString(index));
        } else {
            model.state = null;
        }
        index = cursor.getColumnIndex("appState");
        if (index != -1 && !cursor.isNull(index)) {
            model.freezeState = AppState.valueOf(cursor.getString(index));
        } else {
            model.freezeState = null;
        }
        index = cursor.getColumnIndex("hide");
        if (index != -1 && !cursor.isNull(index)) {
            model.usageCount = cursor.getInt(index);
        } else {
            model.usageCount = 0;
        }
        index = cursor.getColumnIndex("system");
        if (index != -1 && !cursor.isNull(index)) {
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
            model.lastUpdateTime = cursor.getLong(index);
        } else {
            model.lastUpdateTime = 0;
        }
    }

    /**
     * Compares the result of a query restricted to getPrimaryConditionClause against 0.
     */
    public final boolean exists(AppItem model, com.raizlabs.android.dbflow.structure.a.g wrapper) {
        return new o(com.raizlabs.android.dbflow.e.a.k.a(new com.raizlabs.android.dbflow.e.a.a.b_2[0])).a(AppItem.class)
                .a(new m[]{getPrimaryConditionClause(model)}).a(wrapper) > 0L;
    }

    /**
     * Matches on packageid alone, the table's only key column. It must follow the PRIMARY KEY in
     * e().
     */
    public final com.raizlabs.android.dbflow.e.a.e getPrimaryConditionClause(AppItem model) {
        com.raizlabs.android.dbflow.e.a.e clause = com.raizlabs.android.dbflow.e.a.e.h();
        clause.b(AppItemColumns.packageId.a(model.packageName));
        return clause;
    }

    public final AppItem newAppItem() {
        return new AppItem();
    }
}
