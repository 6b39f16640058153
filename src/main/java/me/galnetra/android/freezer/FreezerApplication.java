/*
 * Sets up the database layer and the package data source once per process, when the application
 * object is created.
 */
package me.galnetra.android.freezer;

import android.app.Application;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;

import me.galnetra.android.freezer.data.AppDatabase;
import me.galnetra.android.freezer.data.PackagesDataSource;

public class FreezerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseHolder holder = new DatabaseHolder();
        // AppDatabase registers its table adapters into the holder in its constructor, so it must
        // be built before FlowManager.init receives that holder.
        new AppDatabase(holder);
        FlowManager.init(this, holder);
        PackagesDataSource.initWith(this);
    }
}
