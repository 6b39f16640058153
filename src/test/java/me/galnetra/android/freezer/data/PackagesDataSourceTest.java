/*
 * Tests PackagesDataSource, the singleton that joins the apps installed through TestHost with the
 * stored AppItem rows. loadAllApps and loadFrozenApps return observables, read here with
 * toBlocking().first(). onAppInstalled stores an app and posts an AppAddedEvent on RxBus, and
 * deleteIfUninstalled removes rows for packages no longer installed. The singleton is fetched only
 * after TestHost.start() in setUp.
 */
package me.galnetra.android.freezer.data;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import me.galnetra.android.freezer.TestHost;
import me.galnetra.android.freezer.core.AppState;
import me.galnetra.android.freezer.core.CoreFunctions;
import me.galnetra.android.freezer.event.AppAddedEvent;
import me.galnetra.android.freezer.support.RxBus;
import me.galnetra.android.freezer.util.AppPreferences;
import rx.functions.Action1;

import static me.galnetra.android.freezer.data.DataLayerTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PackagesDataSourceTest {
    private Application app;
    private PackagesDataSource source;

    @Before
    public void setUp() throws Exception {
        app = TestHost.start();
        source = PackagesDataSource.getInstance();
    }

    /**
     * Maps rows to package names so that a failed assertion prints their order and contents.
     */
    private static List<String> names(List<AppItem> items) {
        List<String> names = new ArrayList<>();
        for (AppItem item : items) {
            names.add(item.getPackageName());
        }
        return names;
    }

    @Test
    public void loadAllAppsListsInstalledAppsSortedWithTheirStoredState() {
        TestHost.install("com.zebra", "Zebra", true, false);
        TestHost.install("com.wechat", "微信", true, false);
        // The system UI package is expected to be left out, since only two apps come back below.
        TestHost.install("com.android.systemui", "System UI", false, true);
        AppItem zebra = item("com.zebra", AppItem.AppState.ACTIVE);
        zebra.setLabel("Zebra");
        zebra.save();
        // progress keeps the last current and max values reported, so the final state can be
        // compared once loading ends.
        final int[] progress = new int[2];

        List<AppItem> apps = source.loadAllApps(new PackagesDataSource.ProgressListener() {
            @Override
            public void onProgress(int current, int max) {
                progress[0] = current;
                progress[1] = max;
            }
        }).toBlocking().first();

        assertEquals(names(apps).toString(), 2, apps.size());
        // The app with the non-Latin label is expected first, ahead of Zebra. Having no stored
        // row, it is NORMAL. Zebra keeps its stored ACTIVE state and reports ENABLED.
        assertEquals("com.wechat", apps.get(0).getPackageName());
        assertEquals(AppItem.AppState.NORMAL, apps.get(0).getState());
        assertEquals(AppItem.AppState.ACTIVE, apps.get(1).getState());
        assertEquals(AppState.ENABLED, apps.get(1).getFreezeState());
        // The last progress call must report current equal to max, so the load reached its end.
        assertEquals(progress[1], progress[0]);
    }

    @Test
    public void loadFrozenAppsListsActiveInstalledAppsAndDropsUninstalledRows() {
        TestHost.install("com.a", "A", true, false);
        TestHost.install("com.hidden", "Hidden", true, false);
        TestHost.install("com.normal", "Normal", true, false);
        // The rows cover four cases: active and installed, active but hidden, installed but
        // NORMAL, and active with no install.
        item("com.a", AppItem.AppState.ACTIVE).save();
        AppItem hidden = item("com.hidden", AppItem.AppState.ACTIVE);
        hidden.setHide(1);
        hidden.save();
        item("com.normal", AppItem.AppState.NORMAL).save();
        item("com.gone", AppItem.AppState.ACTIVE).save();

        // Only com.a qualifies here. The hidden row is left out while hidden apps are not shown,
        // and the normal row isn't ACTIVE. The load also deletes com.gone's row because that
        // package is not installed.
        assertEquals("[com.a]", names(source.loadFrozenApps().toBlocking().first()).toString());
        assertNull(AppDataHelper.getItemByPackageId("com.gone"));

        AppPreferences.setShowHiddenApps(app, true);
        assertEquals("[com.a, com.hidden]", names(source.loadFrozenApps().toBlocking().first()).toString());
    }

    @Test
    public void installedAppIsStoredAsActiveAndAnnounced() {
        TestHost.install("com.a", "A", true, false);
        // The app is frozen before onAppInstalled, so the stored DISABLED freeze state is taken
        // from the app's current state rather than a default.
        CoreFunctions.disableApp(app, "com.a");
        final List<String> announced = new ArrayList<>();
        // The subscription is made before onAppInstalled. The assertion that follows without any
        // wait expects the event to be delivered during that call.
        RxBus.getInstance().toObservable(AppAddedEvent.class).subscribe(new Action1<AppAddedEvent>() {
            @Override
            public void call(AppAddedEvent event) {
                announced.add(event.packageName);
            }
        });

        source.onAppInstalled("com.a");

        AppItem stored = AppDataHelper.getItemByPackageId("com.a");
        assertEquals(AppItem.AppState.ACTIVE, stored.getState());
        assertEquals(AppState.DISABLED, stored.getFreezeState());
        assertEquals("A", stored.getLabel());
        assertEquals("[com.a]", announced.toString());
    }

    @Test
    public void onlyUninstalledRowsAreDeleted() {
        TestHost.install("com.a", "A", true, false);
        item("com.a", AppItem.AppState.ACTIVE).save();
        item("com.gone", AppItem.AppState.ACTIVE).save();

        // Each call checks one package. The installed com.a keeps its row, and only com.gone loses
        // its row.
        source.deleteIfUninstalled("com.a");
        source.deleteIfUninstalled("com.gone");

        assertNotNull(AppDataHelper.getItemByPackageId("com.a"));
        assertNull(AppDataHelper.getItemByPackageId("com.gone"));
    }
}
