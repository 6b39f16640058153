// Stand-in for DBFlow's BaseProviderModel: a model saved through a ContentProvider.
package com.raizlabs.android.dbflow.structure.provider;

import android.net.Uri;

import com.raizlabs.android.dbflow.structure.Model;

public abstract class BaseProviderModel<T extends BaseProviderModel<T>> implements Model {

    public abstract Uri getInsertUri();

    public abstract Uri getUpdateUri();

    public void save() {
        if (ContentUtils.update(getUpdateUri(), this) == 0) {
            ContentUtils.insert(getInsertUri(), this);
        }
    }

    public void update() {
        ContentUtils.update(getUpdateUri(), this);
    }
}
