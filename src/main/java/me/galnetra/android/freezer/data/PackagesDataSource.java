/*
 * Builds and maintains the list of app entries shown to the user by merging installed packages
 * from PackageManager with rows stored through AppDataHelper and the AppItem content URI. There is
 * one shared instance per process: initWith must run before getInstance is called. Each load
 * method returns an RxJava Observable whose body runs when it is subscribed, emits one list and
 * then completes. loadAllApps rebuilds every entry from the device and carries over stored state
 * and cached labels, while the other loads read stored rows and delete rows whose package is no
 * longer installed. An in-memory map of package names with active notifications is kept for
 * shouldIgnoreNotification.
 */
package me.galnetra.android.freezer.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.core.AppState;
import me.galnetra.android.freezer.core.CoreFunctions;
import me.galnetra.android.freezer.core.CoreService;
import me.galnetra.android.freezer.event.AppAddedEvent;
import me.galnetra.android.freezer.support.MultiprocessPreferences;
import me.galnetra.android.freezer.support.PinyinHelper;
import me.galnetra.android.freezer.support.RxBus;
import me.galnetra.android.freezer.util.AppPreferences;
import me.galnetra.android.freezer.util.Preconditions;
import me.galnetra.android.freezer.util.ShortcutHelper;

import com.logging.util.Logger;
import com.raizlabs.android.dbflow.structure.provider.ContentUtils;

import rx.Observable;
import rx.Subscriber;

/**
 * Store the infomation of packages
 * In order to increase performance,name and package name are from internal cache
 */
public class PackagesDataSource {

    /**
     * Package names left out of the app list. Only whether a key is present matters, because
     * loadAllApps tests get(...) == null, so the value 1 is just a marker.
     */
    static private Map<String, Integer> systemPackages = new HashMap<>();
    /**
     * Set once by initWith and never replaced afterwards.
     */
    private static PackagesDataSource instance = null;

    static {
        // packages that are hidden from the app list

        // ignore basic system packages
        systemPackages.put("android", Integer.valueOf(1));

        // Each listed package takes the else branch in loadAllApps, which re-enables it if
        // CoreFunctions reports it DISABLED.
        systemPackages.put("com.google.android.webview", Integer.valueOf(1));

        systemPackages.put("com.samsung.aasaservice", Integer.valueOf(1));

        systemPackages.put("com.sec.android.providers.security", Integer.valueOf(1));

        systemPackages.put("com.samsung.safetyinformation", Integer.valueOf(1));

        systemPackages.put("com.policydm", Integer.valueOf(1));

        systemPackages.put("com.samsung.klmsagent", Integer.valueOf(1));

        systemPackages.put("com.sec.knox.switcher", Integer.valueOf(1));

        systemPackages.put("com.sec.knox.knoxsetupwizardclient", Integer.valueOf(1));

        systemPackages.put("com.samsung.knox.appsupdateagent", Integer.valueOf(1));

        systemPackages.put("com.sec.knox.foldercontainer", Integer.valueOf(1));

        systemPackages.put("com.samsung.android.dlp.service", Integer.valueOf(1));

        systemPackages.put("com.sec.enterprise.knox.myknoxsetupwizard", Integer.valueOf(1));

        systemPackages.put("com.android.systemui", Integer.valueOf(1));

        systemPackages.put("com.android.defcontainer", Integer.valueOf(1));

        systemPackages.put("com.sec.phone", Integer.valueOf(1));

        systemPackages.put("com.android.keychain", Integer.valueOf(1));

        systemPackages.put("com.android.externalstorage", Integer.valueOf(1));

        systemPackages.put("com.wssnps", Integer.valueOf(1));

        systemPackages.put("com.samsung.android.providers.context", Integer.valueOf(1));

        systemPackages.put("com.sec.android.emergencymode.service", Integer.valueOf(1));

        systemPackages.put("com.sec.android.provider.emergencymode", Integer.valueOf(1));

        systemPackages.put("com.sec.android.app.popupuireceiver", Integer.valueOf(1));

        systemPackages.put("com.samsung.ucs.agent.boot", Integer.valueOf(1));
    }

    private Context context;
    private PackageManager packageManager;
    private Intent launcherIntent;
    /**
     * Maps a package name to 1 while its notification is active. shouldIgnoreNotification counts a
     * key only when its value is non-null and above 0, and removal deletes the key rather than
     * storing 0.
     */
    private Map<String, Integer> notificationPackages = new HashMap<>();

    /**
     * Both arguments go through Preconditions.requireNonNull before being stored. The launcher
     * intent is ACTION_MAIN with CATEGORY_LAUNCHER and no data.
     */
    private PackagesDataSource(Context context, PackageManager packageManager) {
        this.context = Preconditions.requireNonNull(context);
        this.packageManager = Preconditions.requireNonNull(packageManager);
        launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Only the first call creates the instance, and later calls are ignored even with another
     * context. The application context is stored rather than the caller's context.
     */
    public static void initWith(Context context) {
        if (instance == null) {
            instance = new PackagesDataSource(context.getApplicationContext(),
                    context.getPackageManager());
        }
    }

    /**
     * Throws IllegalStateException until initWith has run.
     */
    public static PackagesDataSource getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Not initialized, you must call " +
                    "PackagesDataSource.initWith(context) first");
        }
        return instance;
    }

    /**
     * Indexes apps by package name. If two items share a package name, the later one in the list
     * wins, and an empty list gives an empty map.
     */
    public static Map<String, AppItem> mapByPackageName(List<AppItem> apps) {
        Map<String, AppItem> map = new HashMap<>(apps.size());
        for (AppItem item : apps) {
            map.put(item.getPackageName(), item);
        }
        return map;
    }

    /**
     * Returns the live map, so changes made by callers act directly on this instance's state.
     */
    public Map<String, Integer> getNotificationPackages() {
        return notificationPackages;
    }

    public void addNotificationPackage(String name) {
        notificationPackages.put(name, 1);
    }

    public void removeNotificationPackage(String name) {
        notificationPackages.remove(name);
    }

    public void clearNotificationPackages() {
        notificationPackages.clear();
    }

    /**
     * With enableNM false it returns false without calling getInstance. Otherwise it scans every
     * entry for a key equal to the item's package name and returns true only if that entry's value
     * is positive. For example, a map {"a": 1} with item package "a" gives true, while a value of
     * 0 gives false.
     */
    public static boolean shouldIgnoreNotification(boolean enableNM, AppItem item) {
        if (enableNM) {
            PackagesDataSource inst = PackagesDataSource.getInstance();
            for (Map.Entry<String, Integer> e : inst.getNotificationPackages().entrySet()) {
                if (TextUtils.equals(item.getPackageName(), e.getKey())) {
                    if (e.getValue() != null && e.getValue() > 0) {
                        Log.d("PackagesDataSource", "Should ignore because its notification is active: " + e.getKey());
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Each subscription redoes the whole scan. Progress is reported for every installed package
     * before filtering, so skipped packages still advance the count: 120 packages report 1/120
     * through 120/120. Kept packages become new AppItems. Packages with no applicationInfo, listed
     * in systemPackages, or equal to this app are left out and re-enabled if disabled. The result
     * is sorted with PinyinHelper.comparator and emitted once.
     */
    public Observable<List<AppItem>> loadAllApps(final ProgressListener progressListener) {
        return Observable.create(new Observable.OnSubscribe<List<AppItem>>() {
            @Override
            public void call(Subscriber<? super List<AppItem>> subscriber) {

                int counter = 0;
                List<PackageInfo> packages = packageManager.getInstalledPackages(
                        PackageManager.GET_META_DATA);
                // Indexes stored rows by package name so each installed package finds its old item
                // without a scan. If rows are duplicated, the later one wins.
                List<AppItem> dbItems = AppDataHelper.getAllItems();
                Map<String, AppItem> dbItemsMap = new HashMap<>(dbItems.size());
                for (AppItem item : dbItems) {
                    dbItemsMap.put(item.getPackageName(), item);
                }

                List<AppItem> res = new ArrayList<>();
                long start = System.currentTimeMillis();

                // Any difference between the current and saved locale strings marks all cached
                // labels as stale, and createAppItem then reloads each label from PackageManager.
                // The saved locale is not updated here.
                String newLocale = ShortcutHelper.getCurrentLocale(context).toString();
                String oldLocale = AppPreferences.getSavedLocale(context);
                boolean isLocaleChanged = false;
                Logger.log("Locale old:" + oldLocale + ", new:" + newLocale);
                if (!TextUtils.equals(newLocale, oldLocale)) {
                    isLocaleChanged = true;
                    Logger.log("Locale changed");
                }

                // A null package list still emits an empty list.
                if (packages != null) {
                    for (PackageInfo packageInfo : packages) {
                        counter++;
                        if (progressListener != null) {
                            progressListener.onProgress(counter, packages.size());
                        }

                        if (packageInfo.applicationInfo != null
                                && systemPackages.get(packageInfo.packageName) == null
                                && !packageInfo.packageName.equals("me.galnetra.android.freezer")
                                ) {

                            AppItem oldItem = dbItemsMap.get(packageInfo.packageName);
                            AppItem newItem = createAppItem(packageInfo, oldItem, isLocaleChanged);

                            // Only the ACTIVE and IGNORE states are carried over from the stored
                            // row. Any other stored state is dropped, and the new item keeps the
                            // state an AppItem starts with, because createAppItem sets none.
                            if (oldItem != null) {
                                if (oldItem.getState() == AppItem.AppState.ACTIVE ||
                                        oldItem.getState() == AppItem.AppState.IGNORE) {
                                    newItem.setState(oldItem.getState());
                                }
                            }
                            res.add(newItem);
                        } else {
                            // enable previously frozen system apps
                            if (CoreFunctions.getAppState(context, packageInfo.packageName) ==
                                    AppState.DISABLED) {
                                // This branch also runs for this app's own package and for
                                // packages without applicationInfo, not only for the
                                // systemPackages entries.
                                CoreFunctions.enableApp(context, packageInfo.packageName);
                            }
                        }
                    }
                }
                if (isLocaleChanged) {
                    // if locale changed, request a label update in background
                    CoreService.requestLabelUpdate(context);
                }

                Logger.log("Load all apps in " + (System.currentTimeMillis() - start) + "ms");

                start = System.currentTimeMillis();
                // Sorting is timed separately from loading, so the two log lines show each cost.
                Collections.sort(res, PinyinHelper.comparator());
                Logger.log("Sort all apps in " + (System.currentTimeMillis() - start) + "ms");
                // Emits exactly one list and then completes. There is no partial emission while
                // loading.
                subscriber.onNext(res);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The label is copied from oldItem only when the locale is unchanged and an old item exists;
     * otherwise it is loaded through PackageManager. Flags keep only the FLAG_SYSTEM bit, so flags
     * 0x81 give 1 and 0x80 give 0. The freeze state is queried live from CoreFunctions on every
     * call. applicationInfo must be non-null; loadAllApps checks this before calling.
     */
    public AppItem createAppItem(PackageInfo packageInfo, AppItem oldItem,
                                 boolean isLocaleChanged) {
        AppItem newItem = new AppItem();
        newItem.setPackageInfo(packageInfo);
        if (!isLocaleChanged && oldItem != null) {
            // if locale not changed, use cached label
            newItem.setLabel(oldItem.getLabel());
        } else if (isLocaleChanged && oldItem != null) {
            // if locale changed, load the new label
            newItem.setLabel(packageInfo.applicationInfo.loadLabel(packageManager).toString());
        } else {
            // no cached item, load label
            newItem.setLabel(packageInfo.applicationInfo.loadLabel(packageManager).toString());
        }
        newItem.setPackageName(packageInfo.applicationInfo.packageName);
        newItem.setFlags(packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM);
        AppState appState = CoreFunctions.getAppState(context, packageInfo.packageName);
        newItem.setFreezeState(appState);
        newItem.setLastUpdateTime(packageInfo.lastUpdateTime);
        return newItem;
    }

    /**
     * Passing a null old item with isLocaleChanged true forces a fresh label load. The item is
     * saved as ACTIVE, a shortcut may be added, and then an AppAddedEvent is posted. If the
     * package is not found, the exception is printed and nothing is saved or posted.
     */
    public void onAppInstalled(String packageName) {
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            AppItem newItem = createAppItem(info, null, true);
            newItem.setState(AppItem.AppState.ACTIVE);
            newItem.save();

            //add to shortcut
            createLaunchShortcut(packageName, newItem);
            Logger.log("New app added:" + packageName);
            RxBus.getInstance().post(AppAddedEvent.create(packageName));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo serves only as an installed check. The delete runs only in the catch branch,
     * that is, when PackageManager throws NameNotFoundException. Null or empty names are ignored.
     * The row is deleted through a throwaway AppItem that carries only the package name.
     */
    public void deleteIfUninstalled(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                AppItem item = new AppItem();
                item.packageName = packageName;
                ContentUtils.delete(AppItem.contentUri, item);
                e.printStackTrace();
            }
        }
    }

    /**
     * The stored ACTIVE rows are checked against the device. Rows whose package is gone go to
     * ContentUtils.delete and are left out of the result.
     */
    public Observable<List<AppItem>> loadFrozenApps() {
        return Observable.create(new Observable.OnSubscribe<List<AppItem>>() {
            @Override
            public void call(Subscriber<? super List<AppItem>> subscriber) {
                List<AppItem> dbItems = AppDataHelper.getActiveItems();
                List<AppItem> res = new ArrayList<>();

                long start = System.currentTimeMillis();

                // Read once per subscription, so a change made mid-load does not affect that load.
                boolean showHiddenApps = AppPreferences.getShowHiddenApps(context);
                for (AppItem item : dbItems) {
                    String pkgName = item.getPackageName();
                    if (!CoreFunctions
                            .isPackageInstalled(packageManager, pkgName)) {
                        ContentUtils.delete(AppItem.contentUri, item);
                        Logger.log("Remove unavailable package: " + pkgName);
                    } else {
                        // Unless hidden apps are shown, only items not marked hidden are listed.
                        if (showHiddenApps || item.hide == 0) {
                            item.getSectionLetter();
                            res.add(item);
                        }
                    }
                }
                Collections.sort(res, PinyinHelper.comparator());
                Logger.log("Load freezed apps in " + (System.currentTimeMillis() - start) + "ms");

                subscriber.onNext(res);
                subscriber.onCompleted();

            }
        });

    }

    /**
     * Prunes rows the same way as loadFrozenApps but without the hide filter, so every installed
     * ACTIVE row is emitted whatever its hide value.
     */
    public Observable<List<AppItem>> loadHiddenFrozenApps() {
        return Observable.create(new Observable.OnSubscribe<List<AppItem>>() {
            @Override
            public void call(Subscriber<? super List<AppItem>> subscriber) {
                List<AppItem> dbItems = AppDataHelper.getActiveItems();
                List<AppItem> res = new ArrayList<>();

                long start = System.currentTimeMillis();

                for (AppItem item : dbItems) {

                    if (!CoreFunctions
                            .isPackageInstalled(packageManager, item.getPackageName())) {
                        ContentUtils.delete(AppItem.contentUri, item);
                        Logger.log("Remove unavailable package: " + item.getPackageName());
                    } else {
                        item.getSectionLetter();
                        res.add(item);
                    }
                }
                Collections.sort(res, PinyinHelper.comparator());
                Logger.log("Load hided freezed apps in " + (System.currentTimeMillis() - start) + "ms");

                subscriber.onNext(res);
                subscriber.onCompleted();
            }
        });

    }


    /**
     * Reads every stored row, not just ACTIVE ones. It deletes rows for uninstalled packages and
     * emits the rest in database order, without sorting and without calling getSectionLetter.
     */
    public Observable<List<AppItem>> loadAllFromDatabase() {
        return Observable.create(new Observable.OnSubscribe<List<AppItem>>() {
            @Override
            public void call(Subscriber<? super List<AppItem>> subscriber) {
                List<AppItem> dbItems = AppDataHelper.getAllItems();
                List<AppItem> res = new ArrayList<>();

                long start = System.currentTimeMillis();

                for (AppItem item : dbItems) {

                    if (!CoreFunctions
                            .isPackageInstalled(packageManager, item.getPackageName())) {
                        ContentUtils.delete(AppItem.contentUri, item);
                        Logger.log("Remove unavailable package: " + item.getPackageName());
                    } else {
                        res.add(item);
                    }
                }
                Logger.log("Load hided freezed apps in " + (System.currentTimeMillis() - start) + "ms");

                subscriber.onNext(res);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Replaces the whole set and marks each name with 1, so duplicates collapse into one key. A
     * null list throws NullPointerException in the loop after the map has already been cleared.
     */
    public void setNotificationPackages(ArrayList<String> list) {
        notificationPackages.clear();
        for (String s : list) {
            notificationPackages.put(s, 1);
        }
    }

    /**
     * Called by loadAllApps once per installed package, on the thread running that load, with
     * current going from 1 to max.
     */
    public interface ProgressListener {
        void onProgress(int current, int max);
    }

    /**
     * Deletes the stored row for the package unconditionally, unlike deleteIfUninstalled, which
     * first confirms the package is gone.
     */
    public void deleteAppItem(String packageName) {
        AppItem item = new AppItem();
        item.packageName = packageName;
        ContentUtils.delete(AppItem.contentUri, item);
    }

    /**
     * Adds a shortcut only when both the auto-freeze-new-install preference and its add-shortcut
     * preference are on (both default to false) and the package has a launch intent. Packages
     * without a launcher entry never get one.
     */
    private void createLaunchShortcut(String packageName, AppItem newItem) {

        MultiprocessPreferences.MultiprocessSharedPreferences prefs = MultiprocessPreferences.getDefaultSharedPreferences(context);

        if (prefs.getBoolean(context.getString(R.string.pref_auto_freeze_new_install_key), false)
                && prefs.getBoolean(context.getString(R.string.pref_auto_freeze_new_install_add_shortcut_key), false)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                ShortcutHelper.addShortcut(context, newItem, true);
            }

        }
    }
}
