/*
 * Tests the DBFlow-backed storage of AppItem, ShortcutItem and AppService rows through
 * AppDataHelper and the content URIs: save, update, query by clause, bulk save and delete. The
 * static item builder is shared with PackagesDataSourceTest to make unsaved rows whose label
 * equals the package name.
 */
package me.galnetra.android.freezer.data;

import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.structure.provider.ContentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import me.galnetra.android.freezer.TestHost;
import me.galnetra.android.freezer.core.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    /**
     * Builds an unsaved row. Callers either save it at once or change fields first, as
     * PackagesDataSourceTest does with labels and the hide flag.
     */
    static AppItem item(String packageName, AppItem.AppState state) {
        AppItem item = new AppItem();
        item.setPackageName(packageName);
        item.setLabel(packageName);
        item.setState(state);
        return item;
    }

    @Test
    public void appItemIsSavedUpdatedReadAndDeleted() {
        item("com.a", AppItem.AppState.ACTIVE).save();
        item("com.b", AppItem.AppState.ACTIVE).save();

        AppItem stored = AppDataHelper.getItemByPackageId("com.a");
        // Both the freeze state and the managed state change before one update call, so the reread
        // below shows that update writes both columns.
        stored.setFreezeState(AppState.DISABLED);
        stored.setState(AppItem.AppState.IGNORE);
        stored.update();

        stored = AppDataHelper.getItemByPackageId("com.a");
        assertEquals(AppState.DISABLED, stored.getFreezeState());
        assertEquals(AppItem.AppState.IGNORE, stored.getState());
        assertEquals(2, AppDataHelper.getAllItems().size());
        // com.a is now IGNORE, so com.b is expected first among the active items, while
        // getAllItems still counts both rows.
        assertEquals("com.b", AppDataHelper.getActiveItems().get(0).getPackageName());

        // Deleting through the content URI removes the row that getItemByPackageId returned.
        ContentUtils.delete(AppItem.contentUri, stored);
        assertNull(AppDataHelper.getItemByPackageId("com.a"));
    }

    @Test
    public void valuesInClausesAreEscaped() {
        // A single quote in a package name must be stored and matched literally. A value built to
        // widen the clause must match no row.
        item("com.it's", AppItem.AppState.ACTIVE).save();
        assertEquals("com.it's", AppDataHelper.getItemByPackageId("com.it's").getPackageName());
        assertNull(AppDataHelper.getItemByPackageId("x' OR '1'='1"));
    }

    @Test
    public void bulkSaveUpdatesStoredRowsAndInsertsNewOnesInOneBatch() {
        item("com.a", AppItem.AppState.NORMAL).save();
        // com.a is already stored as NORMAL, and com.new has no row yet.
        List<AppItem> items = Arrays.asList(item("com.a", AppItem.AppState.ACTIVE), item("com.new", AppItem.AppState.ACTIVE));

        // bulkSave is expected to return 1 for this list. Afterwards both rows are ACTIVE, which
        // shows the stored row was updated and the new one inserted.
        assertEquals(1, AppDataHelper.bulkSave(AppItem.contentUri, AppItem.class, items));

        assertEquals(2, AppDataHelper.getActiveItems().size());
        // A null list is accepted and returns 0.
        assertEquals(0, AppDataHelper.bulkSave(AppItem.contentUri, AppItem.class, null));
    }

    @Test
    public void shortcutGetsItsIdAndIsFoundAndDeletedByPackage() {
        ShortcutItem shortcut = new ShortcutItem();
        shortcut.setPackageId("com.a");
        shortcut.setShortcutName("A");
        shortcut.setIntentUri("intent:#Intent;end");
        shortcut.save();
        // save fills in shortcutId, so a positive value shows that the insert assigned a key.
        assertTrue(shortcut.shortcutId > 0);

        ConditionGroup byPackage = ConditionGroup.clause(ShortcutItemProperties.packageIdProperty.is("com.a"));
        List<ShortcutItem> found = AppDataHelper.getArrayFromProvider(ShortcutItem.contentUri, ShortcutItem.class, byPackage, null);
        assertEquals("A", found.get(0).getShortcutName());

        // deleteFromProvider returns the number of rows it deleted. The first call removes the one
        // shortcut, and a second call on the same clause finds none and returns 0.
        assertEquals(1, AppDataHelper.deleteFromProvider(ShortcutItem.contentUri, ShortcutItem.class, byPackage));
        assertTrue(AppDataHelper.getArrayFromProvider(ShortcutItem.contentUri, ShortcutItem.class, byPackage, null).isEmpty());
        assertEquals(0, AppDataHelper.deleteFromProvider(ShortcutItem.contentUri, ShortcutItem.class, byPackage));
    }

    @Test
    public void appServiceRowIsSavedAndReadByItsPair() {
        AppService service = new AppService();
        service.setPackageId("com.a");
        service.setClassName("com.a.Sync");
        service.setState(true);
        // A second save for the same package and class, with state false, leaves a single row, as
        // the query below shows.
        service.save();
        service.setState(false);
        service.save();

        List<AppService> rows = AppDataHelper.getArrayFromProvider(AppService.contentUri, AppService.class,
                ConditionGroup.clause(AppServiceColumns.packageId.eq("com.a")), null);
        assertEquals(1, rows.size());
        assertEquals("com.a.Sync", rows.get(0).getClassName());
        // The stored state is the false from the second save.
        assertEquals(false, rows.get(0).state);
    }
}
