package me.galnetra.android.freezer.data;

public class AppItemProperties {
    public static class SystemProperty extends com.raizlabs.android.dbflow.e.b.a_2<AppItem> {

        public SystemProperty(Class<AppItem> table) {
            super(table);
        }

        @Override
        public void c() {
            a(com.raizlabs.android.dbflow.e.c_2.INTEGER, "system");
        }
    }

    public static class LastUpdateTimeProperty extends com.raizlabs.android.dbflow.e.b.a_2<AppItem> {

        public LastUpdateTimeProperty(Class<AppItem> table) {
            super(table);
        }

        @Override
        public void c() {
            a(com.raizlabs.android.dbflow.e.c_2.INTEGER, "lastUpdateTime");
        }
    }

    public static class PinyinProperty extends com.raizlabs.android.dbflow.e.b.a_2<AppItem> {

        public PinyinProperty(Class<AppItem> table) {
            super(table);
        }

        @Override
        public void c() {
            a(com.raizlabs.android.dbflow.e.c_2.TEXT, "pinyin");
        }
    }

    public static class HideProperty extends com.raizlabs.android.dbflow.e.b.a_2<AppItem> {

        public HideProperty(Class<AppItem> table) {
            super(table);
        }

        @Override
        public void c() {
            a(com.raizlabs.android.dbflow.e.c_2.INTEGER, "hide");
        }
    }
}
