/*
 * Defines a provider-backed model of one component of a package, keyed by package id and class
 * name, with a boolean state. Inserts and updates both go to the single content URI under the
 * app's provider authority. AppServiceAdapter reads and writes the package-private fields
 * directly.
 */
package me.galnetra.android.freezer.data;

import android.net.Uri;

public class AppService extends com.raizlabs.android.dbflow.structure.provider.BaseProviderModel<AppService> {

    public static final Uri contentUri;

    String packageId;

    String className;

    /**
     * There is a setter but no getter; the adapter reads the field directly.
     */
    boolean state;

    static {
        // Built once; both URI getters return it. Its authority must match the one bulkSave passes
        // to applyBatch.
        contentUri = com.raizlabs.android.dbflow.structure.provider.ContentUtils.buildUriWithAuthority("me.galnetra.android.freezer.provider", new String[]{"AppService"});
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public Uri getInsertUri() {
        return AppService.contentUri;
    }

    @Override
    public Uri getUpdateUri() {
        return AppService.contentUri;
    }
}
