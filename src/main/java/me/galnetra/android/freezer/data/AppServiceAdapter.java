package me.galnetra.android.freezer.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.e.a.m;
import com.raizlabs.android.dbflow.e.a.o;

/**
 * Maps AppService to the `AppService` table, keyed by the pair packageid and className.
 */
public final class AppServiceAdapter extends com.raizlabs.android.dbflow.structure.g {

    // Untyped overrides of the base adapter; each one forwards to the typed method below.
    @Override
    public com.raizlabs.android.dbflow.structure.f a() {
        return newAppService();
    }

    @Override
    public void a(ContentValues contentValues, com.raizlabs.android.dbflow.structure.f model) {
        putValues(contentValues, (AppService) model);
    }

    @Override
    public void a(Cursor cursor, com.raizlabs.android.dbflow.structure.f model) {
        loadFromCursor(cursor, (AppService) model);
    }

    @Override
    public void a(com.raizlabs.android.dbflow.structure.a.f statement, com.raizlabs.android.dbflow.structure.f model, int start) {
        bindToStatement(statement, (AppService) model, start);
    }

    @Override
    public boolean a(com.raizlabs.android.dbflow.structure.f model, com.raizlabs.android.dbflow.structure.a.g wrapper) {
        return exists((AppService) model, wrapper);
    }

    @Override
    public void b(ContentValues contentValues, com.raizlabs.android.dbflow.structure.f model) {
        toContentValues(contentValues, (AppService) model);
    }

    @Override
    public com.raizlabs.android.dbflow.e.a.e c(com.raizlabs.android.dbflow.structure.f model) {
        return getPrimaryConditionClause((AppService) model);
    }

    public AppServiceAdapter(com.raizlabs.android.dbflow.config.d_2 databaseDefinition, com.raizlabs.android.dbflow.config.c_2 holderDefinition) {
        super(holderDefinition);
    }


    @Override
    public final Class<AppService> i() {
        return AppService.class;
    }

    @Override
    public final String b() {
        return "`AppService`";
    }

    public final void toContentValues(ContentValues contentValues, AppService model) {
        if (model.packageId != null) {
            contentValues.put(AppServiceColumns.packageId.d(), model.packageId);
        } else {
            contentValues.putNull(AppServiceColumns.packageId.d());
        }
        if (model.className != null) {
            contentValues.put(AppServiceColumns.className.d(), model.className);
        } else {
            contentValues.putNull(AppServiceColumns.className.d());
        }
        // The boolean state is stored as 1 or 0.
        contentValues.put(AppServiceColumns.state.d(), model.state ? 1 : 0);
    }

    public final void putValues(ContentValues contentValues, AppService model) {
        toContentValues(contentValues, model);
    }

    /**
     * Binds positions start+1 to start+3 in the column order of the INSERT in f(). state goes in
     * as 1L or 0L, matching toContentValues.
     */
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.a.f statement, AppService model, int start) {
        if (model.packageId != null) {
            statement.a(1 + start, model.packageId);
        } else {
            statement.a(start + 1);
        }
        if (model.className != null) {
            statement.a(2 + start, model.className);
        } else {
            statement.a(start + 2);
        }
        statement.a(3 + start, model.state ? 1L : 0L);
    }

    @Override
    public final String f() {
        return "INSERT INTO `AppService`(`packageid`,`className`,`state`) VALUES (?,?,?)";
    }

    @Override
    public final String e() {
        // The UNIQUE and PRIMARY KEY constraints cover the same pair. ON CONFLICT FAIL makes a
        // second insert of an existing pair fail instead of replacing the row.
        return "CREATE TABLE IF NOT EXISTS `AppService`(`packageid` TEXT,`className` TEXT,`state` INTEGER, UNIQUE(`packageid`,`className`) ON CONFLICT FAIL, PRIMARY KEY(`packageid`,`className`));";
    }

    public final void loadFromCursor(Cursor cursor, AppService model) {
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
        // Only exactly 1 reads as true. A missing column, NULL or any other number, such as 2,
        // gives false.
        index = cursor.getColumnIndex("state");
        if (index != -1 && !cursor.isNull(index)) {
            model.state = cursor.getInt(index) == 1;
        } else {
            model.state = false;
        }
    }

    public final boolean exists(AppService model, com.raizlabs.android.dbflow.structure.a.g wrapper) {
        return new o(com.raizlabs.android.dbflow.e.a.k.a(new com.raizlabs.android.dbflow.e.a.a.b_2[0])).a(AppService.class)
                .a(new m[]{getPrimaryConditionClause(model)}).a(wrapper) > 0L;
    }

    /**
     * Both key columns are needed. With packageId alone the clause would match every service row
     * of that package.
     */
    public final com.raizlabs.android.dbflow.e.a.e getPrimaryConditionClause(AppService model) {
        com.raizlabs.android.dbflow.e.a.e clause = com.raizlabs.android.dbflow.e.a.e.h();
        clause.b(AppServiceColumns.packageId.a(model.packageId));
        clause.b(AppServiceColumns.className.a(model.className));
        return clause;
    }

    public final AppService newAppService() {
        return new AppService();
    }
}
