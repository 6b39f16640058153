/*
 * Drives PackageAddRemoveReceiver directly with package-added and package-removed intents, then
 * checks the stored rows, the started services and the sent broadcasts. Each intent carries the
 * package in a package: URI and the EXTRA_REPLACING flag, which tells a fresh install from an
 * update of an app already present. The preferences, managed apps and service draining all come
 * from the JobTestBase helpers.
 */
package me.galnetra.android.freezer.core;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import java.util.Collections;

import me.galnetra.android.freezer.JobTestBase;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.TestHost;
import me.galnetra.android.freezer.data.AppDataHelper;
import me.galnetra.android.freezer.data.AppItem;
import me.galnetra.android.freezer.data.ShortcutItem;
import me.galnetra.android.freezer.util.ShortcutHelper;

import static org.junit.Assert.*;

public class PackageAddRemoveReceiverTest extends JobTestBase {

    /**
     * Builds the intent the platform would send for a package change and hands it to a new
     * receiver instance synchronously. Nothing is queued by the send itself.
     */
    private void send(String action, String pkg, boolean replacing) {
        new PackageAddRemoveReceiver().onReceive(app,
                new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing));
    }

    /**
     * Counts every stored shortcut row. The clause has no conditions, so the query matches the
     * whole table.
     */
    private int shortcutRows() {
        return AppDataHelper.queryList(ShortcutItem.contentUri, ShortcutItem.class,
                com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause(), null).size();
    }

    @Test
    public void newInstallIsAddedWithAShortcutWhenSet() {
        TestHost.install("com.a.mail", "Mail", true, false);
        // Before the two auto-freeze preferences below are turned on, an added package starts no
        // service.
        send(Intent.ACTION_PACKAGE_ADDED, "com.a.mail", false);
        assertTrue(runStartedServices().isEmpty());

        pref(R.string.pref_auto_freeze_new_install_key, true);
        pref(R.string.pref_auto_freeze_new_install_add_shortcut_key, true);
        send(Intent.ACTION_PACKAGE_ADDED, "com.a.mail", false);
        // With both preferences on, the same broadcast is expected to queue exactly one
        // ACTION_ADD_PACKAGE job. That job stores the app as ACTIVE and creates one shortcut row.
        assertEquals(Collections.singletonList("ACTION_ADD_PACKAGE"), runStartedServices());
        assertEquals(AppItem.AppState.ACTIVE, AppDataHelper.getItemByPackageId("com.a.mail").getState());
        assertEquals(1, shortcutRows());
        assertTrue(broadcastActions().contains("com.android.launcher.action.INSTALL_SHORTCUT"));
        assertTrue(broadcastActions().contains("me.galnetra.android.freezer.ACTION_UPDATE_APPS_STATUS"));
    }

    @Test
    public void replacedFrozenAppIsFrozenAgain() {
        managed("com.a.mail");
        CoreFunctions.disableApp(app, "com.a.mail");
        // EXTRA_REPLACING set to true marks an update. The app frozen just before must end up
        // frozen again, and no add-package job may be queued for it.
        send(Intent.ACTION_PACKAGE_ADDED, "com.a.mail", true);
        assertTrue(frozen("com.a.mail"));
        assertTrue(runStartedServices().isEmpty());
    }

    @Test
    public void uninstallRemovesTheAppsShortcuts() {
        ShortcutHelper.addShortcut(app, managed("com.a.mail"), false);
        assertEquals(1, shortcutRows());
        // After the log is cleared, the broadcast list below holds only what the removal sends.
        // The uninstall-shortcut intent is expected at index 1, the second of those.
        shadowOfApp().clearBroadcastIntents();

        send(Intent.ACTION_PACKAGE_REMOVED, "com.a.mail", false);
        assertEquals(0, shortcutRows());
        Intent removed = shadowOfApp().getBroadcastIntents().get(1);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", removed.getAction());
        assertEquals("com.a.mail", removed.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }

    private org.robolectric.shadows.ShadowApplication shadowOfApp() {
        return org.robolectric.Shadows.shadowOf(app);
    }
}
