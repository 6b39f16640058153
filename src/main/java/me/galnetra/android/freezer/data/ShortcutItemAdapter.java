/*
 * Maps ShortcutItem objects to and from the ShortcutItem SQLite table. It supplies the CREATE and
 * INSERT statements, binds the three text fields to ContentValues or a prepared statement, reads
 * rows back from a Cursor, and identifies a row by shortcutId. Insert paths leave shortcutId out
 * so SQLite assigns it, and updateAutoIncrement then copies the new id into the model.
 */
package me.galnetra.android.freezer.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.Select;

public final class ShortcutItemAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter<ShortcutItem> {

    /**
     * Only holderDefinition is passed to the superclass.
     */
    public ShortcutItemAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition, com.raizlabs.android.dbflow.config.DatabaseHolder holderDefinition) {
        super(holderDefinition);
    }

    @Override
    public final Class<ShortcutItem> getModelClass() {
        return ShortcutItem.class;
    }

    @Override
    public final String getTableName() {
        return "`ShortcutItem`";
    }

    @Override
    public final void updateAutoIncrement(ShortcutItem model, Number id) {
        // The id is narrowed with intValue, so a value above Integer.MAX_VALUE would wrap.
        model.shortcutId = id.intValue();
    }

    /**
     * Writes the three text columns and puts explicit NULLs for null fields. shortcutId is left
     * out so the table assigns it. A null packageId fails the column's NOT NULL constraint on
     * insert.
     */
    @Override
    public final void bindToInsertValues(ContentValues contentValues, ShortcutItem model) {
        if (model.packageId != null) {
            contentValues.put(ShortcutItemProperties.packageIdProperty.
                    getCursorKey(), model.packageId);
        } else {
            contentValues.putNull(ShortcutItemProperties.packageIdProperty.
                    getCursorKey());
        }
        if (model.shortcutName != null) {
            contentValues.put(ShortcutItemProperties.shortcutNameProperty.
                    getCursorKey(), model.shortcutName);
        } else {
            contentValues.putNull(ShortcutItemProperties.shortcutNameProperty.
                    getCursorKey());
        }
        if (model.intentUri != null) {
            contentValues.put(ShortcutItemProperties.intentUriProperty.
                    getCursorKey(), model.intentUri);
        } else {
            contentValues.putNull(ShortcutItemProperties.intentUriProperty.
                    getCursorKey());
        }
    }

    /**
     * Same values as bindToInsertValues plus shortcutId, so the id column is written too.
     */
    @Override
    public final void bindToContentValues(ContentValues contentValues, ShortcutItem model) {
        contentValues.put(ShortcutItemProperties.shortcutIdProperty.
                getCursorKey(), model.shortcutId);
        bindToInsertValues(contentValues, model);
    }

    /**
     * start is an offset for the bind positions. With start 0, the values go to parameters 1, 2
     * and 3.
     */
    @Override
    public final void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, ShortcutItem model, int start) {
        // Bind positions start+1 to start+3 must follow the INSERT query's column order: packageid,
        // shortcutName, intentUri.
        if (model.packageId != null) {
            statement.bindString(start + 1, model.packageId);
        } else {
            statement.bindNull(start + 1);
        }
        if (model.shortcutName != null) {
            statement.bindString(start + 2, model.shortcutName);
        } else {
            statement.bindNull(start + 2);
        }
        if (model.intentUri != null) {
            statement.bindString(start + 3, model.intentUri);
        } else {
            statement.bindNull(start + 3);
        }
    }

    @Override
    public final String getInsertStatementQuery() {
        // Its three placeholders line up with the three positions bound in bindToInsertStatement.
        return "INSERT INTO `ShortcutItem`(`packageid`,`shortcutName`,`intentUri`) VALUES (?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes this a no-op on an existing table. SQLite's AUTOINCREMENT keeps ids
        // of deleted rows from being reused.
        return "CREATE TABLE IF NOT EXISTS `ShortcutItem`(`shortcutId` INTEGER PRIMARY KEY AUTOINCREMENT,`packageid` TEXT NOT NULL,`shortcutName` TEXT,`intentUri` TEXT);";
    }

    @Override
    public final void loadFromCursor(Cursor cursor, ShortcutItem model) {
        // Columns are looked up by name, so a cursor with only some columns still loads. A missing
        // column (index -1) or a NULL value resets the field to 0 or null, so a reused model keeps
        // no stale values.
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

    /**
     * The query is a COUNT over ShortcutItem filtered by shortcutId equal to the model's id.
     */
    @Override
    public final boolean exists(ShortcutItem model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // Returns false for ids of 0 or less without querying. Otherwise it needs a positive
        // result from a query filtered by getPrimaryConditionClause(model).
        return model.shortcutId > 0 && new Select(com.raizlabs.android.dbflow.sql.language.Method.count
                (new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])).
                from(ShortcutItem.class).where(new SQLOperator[]{getPrimaryConditionClause(model)}).count(wrapper) > 0;
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(ShortcutItem model) {
        // A single equality on shortcutId. For example, id 5 gives shortcutId = 5.
        com.raizlabs.android.dbflow.sql.language.ConditionGroup clause = com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause();
        clause.and(ShortcutItemProperties.shortcutIdProperty.eq(model.shortcutId));
        return clause;
    }

    @Override
    public final ShortcutItem newInstance() {
        return new ShortcutItem();
    }
}
