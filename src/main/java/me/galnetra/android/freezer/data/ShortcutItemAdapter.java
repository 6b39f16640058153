package me.galnetra.android.freezer.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.e.a.m;
import com.raizlabs.android.dbflow.e.a.o;

public final class ShortcutItemAdapter extends com.raizlabs.android.dbflow.structure.g<ShortcutItem> {

    /**
     * databaseDefinition is accepted but not used; only holderDefinition goes to the superclass.
     */
    public ShortcutItemAdapter(com.raizlabs.android.dbflow.config.d_2 databaseDefinition, com.raizlabs.android.dbflow.config.c_2 holderDefinition) {
        super(holderDefinition);
    }

    @Override
    public final Class<ShortcutItem> i() {
        return ShortcutItem.class;
    }

    @Override
    public final String b() {
        return "`ShortcutItem`";
    }

    @Override
    public final void a(ShortcutItem model, Number id) {
        // intValue truncates, so ids beyond the int range would wrap.
        model.shortcutId = id.intValue();
    }

    @Override
    public final void b(ContentValues contentValues, ShortcutItem model) {
        if (model.packageId != null) {
            contentValues.put(ShortcutItemProperties.packageIdProperty.
                    d(), model.packageId);
        } else {
            contentValues.putNull(ShortcutItemProperties.packageIdProperty.
                    d());
        }
        if (model.shortcutName != null) {
            contentValues.put(ShortcutItemProperties.shortcutNameProperty.
                    d(), model.shortcutName);
        } else {
            contentValues.putNull(ShortcutItemProperties.shortcutNameProperty.
                    d());
        }
        if (model.intentUri != null) {
            contentValues.put(ShortcutItemProperties.intentUriProperty.
                    d(), model.intentUri);
        } else {
            contentValues.putNull(ShortcutItemProperties.intentUriProperty.
                    d());
        }
    }

    @Override
    public final void a(ContentValues contentValues, ShortcutItem model) {
        contentValues.put(ShortcutItemProperties.shortcutIdProperty.
                d(), model.shortcutId);
        b(contentValues, model);
    }

    @Override
    public final void a(com.raizlabs.android.dbflow.structure.a.f statement, ShortcutItem model, int start) {
        // Bind positions start+1 to start+3 must follow the column order in f(): packageid,
        // shortcutName, intentUri.
        if (model.packageId != null) {
            statement.a(start + 1, model.packageId);
        } else {
            statement.a(start + 1);
        }
        if (model.shortcutName != null) {
            statement.a(start + 2, model.shortcutName);
        } else {
            statement.a(start + 2);
        }
        if (model.intentUri != null) {
            statement.a(start + 3, model.intentUri);
        } else {
            statement.a(start + 3);
        }
    }

    @Override
    public final String f() {
        // shortcutId is left out so SQLite's AUTOINCREMENT assigns it.
        return "INSERT INTO `ShortcutItem`(`packageid`,`shortcutName`,`intentUri`) VALUES (?,?,?)";
    }

    @Override
    public final String e() {
        // packageid is NOT NULL, so inserting a ShortcutItem without a packageId fails in SQLite.
        // The column name is lowercase, unlike the field.
        return "CREATE TABLE IF NOT EXISTS `ShortcutItem`(`shortcutId` INTEGER PRIMARY KEY AUTOINCREMENT,`packageid` TEXT NOT NULL,`shortcutName` TEXT,`intentUri` TEXT);";
    }

    @Override
    public final void a(Cursor cursor, ShortcutItem model) {
        // A missing column (-1) or a SQL NULL gives 0 or null, so partial projections still load.
        int index_shortcutId = cursor.getColumnIndex("shortcutId");
        if (index_shortcutId != -1 && !cursor.isNull(index_shortcutId)) {
            model.shortcutId = cursor.getInt(index_shortcutId);
        } else {
            model.shortcutId = 0;
        }
        int index_packageId = cursor.getColumnIndex("packageid");
        if (index_packageId != -1 && !cursor.isNull(index_packageId)) {
            model.packageId = cursor.getString(index_packageId);
        } else {
            model.packageId = null;
        }
        int index_shortcutName = cursor.getColumnIndex("shortcutName");
        if (index_shortcutName != -1 && !cursor.isNull(index_shortcutName)) {
            model.shortcutName = cursor.getString(index_shortcutName);
        } else {
            model.shortcutName = null;
        }
        int index_intentUri = cursor.getColumnIndex("intentUri");
        if (index_intentUri != -1 && !cursor.isNull(index_intentUri)) {
            model.intentUri = cursor.getString(index_intentUri);
        } else {
            model.intentUri = null;
        }
    }

    @Override
    public final boolean a(ShortcutItem model, com.raizlabs.android.dbflow.structure.a.g wrapper) {
        // Returns false for ids of 0 or less without querying. Otherwise it needs a positive
        // result from a query filtered by c(model).
        return model.shortcutId > 0 && new o(com.raizlabs.android.dbflow.e.a.k.a
                (new com.raizlabs.android.dbflow.e.a.a.b_2[0])).
                a(ShortcutItem.class).a(new m[]{c(model)}).a(wrapper) > 0;
    }

    @Override
    public final com.raizlabs.android.dbflow.e.a.e c(ShortcutItem model) {
        // Rows are matched on shortcutId alone.
        com.raizlabs.android.dbflow.e.a.e clause = com.raizlabs.android.dbflow.e.a.e.h();
        clause.b(ShortcutItemProperties.shortcutIdProperty.a(model.shortcutId));
        return clause;
    }

    @Override
    public final ShortcutItem a() {
        return new ShortcutItem();
    }
}
