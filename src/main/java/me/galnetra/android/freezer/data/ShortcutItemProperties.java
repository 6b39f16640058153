package me.galnetra.android.freezer.data;

public final class ShortcutItemProperties {

    /**
     * Empty instance; no conversions are defined for ShortcutItem.
     */
    public static final com.raizlabs.android.dbflow.d.a_2.a_3 typeConverter = new com.raizlabs.android.dbflow.d.a_2.a_3() {

    };

    public static final com.raizlabs.android.dbflow.e.a.a.c_2 shortcutIdProperty = new com.raizlabs.android.dbflow.e.a.a.c_2(ShortcutItem.class, "shortcutId");
    /**
     * These column names must match e() and f() exactly, including the lowercase "packageid".
     */
    public static final com.raizlabs.android.dbflow.e.a.a.e<String> packageIdProperty = new com.raizlabs.android.dbflow.e.a.a.e<>(ShortcutItem.class, "packageid");
    public static final com.raizlabs.android.dbflow.e.a.a.e<String> shortcutNameProperty = new com.raizlabs.android.dbflow.e.a.a.e<>(ShortcutItem.class, "shortcutName");
    public static final com.raizlabs.android.dbflow.e.a.a.e<String> intentUriProperty = new com.raizlabs.android.dbflow.e.a.a.e<>(ShortcutItem.class, "intentUri");
}
