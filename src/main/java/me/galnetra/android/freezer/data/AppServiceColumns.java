package me.galnetra.android.freezer.data;

/**
 * Column handles for `AppService`. Each string must equal the adapter's column name, including the
 * lowercase "packageid".
 */
public final class AppServiceColumns {
    public final static com.raizlabs.android.dbflow.d.a_2.a_3 propertyFactory = new com.raizlabs.android.dbflow.d.a_2.a_3() {};
    public final static com.raizlabs.android.dbflow.e.a.a.e<String> packageId = new com.raizlabs.android.dbflow.e.a.a.e<>(AppService.class, "packageid");
    public final static com.raizlabs.android.dbflow.e.a.a.e<String> className = new com.raizlabs.android.dbflow.e.a.a.e<>(AppService.class, "className");
    public final static com.raizlabs.android.dbflow.e.a.a.e<Boolean> state = new com.raizlabs.android.dbflow.e.a.a.e<>(AppService.class, "state");
}
