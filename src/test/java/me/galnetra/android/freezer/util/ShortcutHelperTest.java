/*
 * Robolectric tests of ShortcutHelper, built on JobTestBase's app, managed and frozen helpers. One
 * test adds the freeze-all shortcut, opens FreezeAllActivity with the intent the shortcut carries,
 * and expects the managed app frozen with the success toast. Another registers a fake launcher
 * provider, adds two app shortcuts and disables one app. It then checks the rebroadcast install
 * intent, its icon, the stored ShortcutItem row, and that LaunchAppActivity unfreezes and starts
 * that app. The last traces trimBitmap on two small bitmaps.
 */
package me.galnetra.android.freezer.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.galnetra.android.freezer.JobTestBase;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.core.CoreFunctions;
import me.galnetra.android.freezer.data.AppDataHelper;
import me.galnetra.android.freezer.data.ShortcutItem;
import me.galnetra.android.freezer.support.FreezeAllActivity;
import me.galnetra.android.freezer.support.LaunchAppActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShortcutHelperTest extends JobTestBase {

    @Test
    public void freezeAllShortcutStartsFreezeAllWithTheToast() {
        managed("com.a.mail");
        Intent add = ShortcutHelper.addFreezeAllShortcut(app);
        // Index 1: the install action is expected as the second recorded broadcast, not the first.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcastActions().get(1));
        // create() runs the activity's onCreate with the intent stored under
        // EXTRA_SHORTCUT_INTENT, as a launcher tap on the shortcut would deliver it.
        Robolectric.buildActivity(FreezeAllActivity.class, add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).create();
        // The frozen check holds only after the services started by the activity have run.
        runStartedServices();
        assertTrue(frozen("com.a.mail"));
        assertEquals(app.getString(R.string.freeze_success_all), ShadowToast.getTextOfLatestToast());
    }

    /** A launcher's favorites holding this app's own icon and one titled "com.a.chat". */
    public static class Launcher extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Rows come back only for a title equal to args[0], so args must hold at least one value:
         * args {"com.a.chat"} gives one row, {"com.a.mail"} an empty cursor. Each row fills two
         * columns, title then null, so projection must name exactly two or MatrixCursor.addRow
         * throws.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String title : new String[]{getContext().getString(R.string.app_name), "com.a.chat"}) {
                if (title.equals(args[0])) {
                    cursor.addRow(new Object[]{title, null});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void appShortcutIsRecordedAndLaunchesTheUnfrozenApp() {
        // The fake launcher must be registered under this authority before any shortcut is added.
        Robolectric.setupContentProvider(Launcher.class, "com.android.launcher.settings");
        ShortcutHelper.addShortcut(app, managed("com.a.chat"));
        // Only one broadcast is expected after the chat shortcut, whose title the fake launcher
        // lists.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        ShortcutHelper.addShortcut(app, managed("com.a.mail"));
        CoreFunctions.disableApp(app, "com.a.mail");
        // After the mail shortcut and the disable, index 0 is still the chat shortcut's broadcast,
        // so indexes 1 and 2 come from mail.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The uninstall then install broadcasts: one intent, its action changed between sends.
        assertSame(sent.get(1), sent.get(2));
        Intent install = sent.get(2);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        // getDimension gives pixels as a float; the cast truncates it to compare with the bitmap's
        // integer width.
        int size = (int) app.getResources().getDimension(android.R.dimen.app_icon_size);
        assertEquals(size, ((Bitmap) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
        assertEquals(app.getString(R.string.add_shortcut_success), ShadowToast.getTextOfLatestToast());
        // An empty clause adds no condition, and the assertion expects the mail shortcut as the
        // first stored row.
        List<ShortcutItem> rows = AppDataHelper.queryList(ShortcutItem.contentUri, ShortcutItem.class,
                com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause(), null);
        assertEquals("com.a.mail", rows.get(0).getShortcutName());

        // Launching the mail shortcut's intent must leave mail unfrozen and start an activity in
        // its package.
        Robolectric.buildActivity(LaunchAppActivity.class, install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).create();
        assertFalse(frozen("com.a.mail"));
        assertEquals("com.a.mail", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void trimBitmapKeepsAnOpaqueIconWholeAndCutsTransparentMargins() {
        // A fully opaque 5x4 bitmap has no transparent margin, so trimBitmap keeps its full size.
        Bitmap opaque = Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888);
        opaque.eraseColor(Color.RED);
        Bitmap kept = ShortcutHelper.trimBitmap(opaque, Color.TRANSPARENT);
        assertEquals(5, kept.getWidth());
        assertEquals(4, kept.getHeight());

        // Red pixels at (1,2) and (4,5) bound columns 1 to 4 and rows 2 to 5. The trimmed bitmap
        // is therefore 4 by 4, and (4,5) lands at (3,3).
        Bitmap margins = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        margins.setPixel(1, 2, Color.RED);
        margins.setPixel(4, 5, Color.RED);
        Bitmap trimmed = ShortcutHelper.trimBitmap(margins, Color.TRANSPARENT);
        assertEquals(4, trimmed.getWidth());
        assertEquals(4, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(3, 3));
    }
}
