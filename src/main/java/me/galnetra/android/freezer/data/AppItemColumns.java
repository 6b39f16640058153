package me.galnetra.android.freezer.data;

import me.galnetra.android.freezer.core.AppState;

/**
 * Column handles for building clauses on `AppItem`. Each name string must equal the one in
 * AppItemAdapter's SQL and getColumnIndex calls; packageId is spelled "packageid" there.
 */
public final class AppItemColumns {
    public final static com.raizlabs.android.dbflow.d.a_2.a_3 emptyConverter = new com.raizlabs.android.dbflow.d.a_2.a_3() {};
    public final static com.raizlabs.android.dbflow.e.a.a.e<String> label = new com.raizlabs.android.dbflow.e.a.a.e<>(AppItem.class, "label");
    public final static com.raizlabs.android.dbflow.e.a.a.e<String> packageId = new com.raizlabs.android.dbflow.e.a.a.e<>(AppItem.class, "packageid");
    public final static com.raizlabs.android.dbflow.e.a.a.e<AppItem.ItemState> state = new com.raizlabs.android.dbflow.e.a.a.e<>(AppItem.class, "state");
    public final static com.raizlabs.android.dbflow.e.a.a.e<AppState> appState = new com.raizlabs.android.dbflow.e.a.a.e<>(AppItem.class, "appState");
    public final static com.raizlabs.android.dbflow.e.a.a.c_2 hide = new com.raizlabs.android.dbflow.e.a.a.c_2(AppItem.class, "hide");
    public final static com.raizlabs.android.dbflow.e.a.a.c_2 system = new com.raizlabs.android.dbflow.e.a.a.c_2(AppItem.class, "system");
    public final static com.raizlabs.android.dbflow.e.a.a.e<String> pinyin = new com.raizlabs.android.dbflow.e.a.a.e<>(AppItem.class, "pinyin");
    public final static com.raizlabs.android.dbflow.e.a.a.d_2 lastUpdateTime = new com.raizlabs.android.dbflow.e.a.a.d_2(AppItem.class, "lastUpdateTime");
}
