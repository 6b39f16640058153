package me.galnetra.android.freezer.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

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
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcastActions().get(1));
        Robolectric.buildActivity(FreezeAllActivity.class, add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).create();
        runStartedServices();
        assertTrue(frozen("com.a.mail"));
        assertEquals(app.getString(R.string.freeze_success_all), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appShortcutIsRecordedAndLaunchesTheUnfrozenApp() {
        ShortcutHelper.addShortcut(app, managed("com.a.mail"));
        CoreFunctions.disableApp(app, "com.a.mail");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The uninstall then install broadcasts: one intent, its action changed between sends.
        assertSame(sent.get(1), sent.get(2));
        Intent install = sent.get(2);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        int size = (int) app.getResources().getDimension(android.R.dimen.app_icon_size);
        assertEquals(size, ((Bitmap) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
        assertEquals(app.getString(R.string.add_shortcut_success), ShadowToast.getTextOfLatestToast());
        List<ShortcutItem> rows = AppDataHelper.queryList(ShortcutItem.contentUri, ShortcutItem.class,
                com.raizlabs.android.dbflow.sql.language.ConditionGroup.clause(), null);
        assertEquals("com.a.mail", rows.get(0).getShortcutName());

        Robolectric.buildActivity(LaunchAppActivity.class, install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).create();
        assertFalse(frozen("com.a.mail"));
        assertEquals("com.a.mail", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void trimBitmapKeepsAnOpaqueIconWholeAndCutsTransparentMargins() {
        Bitmap opaque = Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888);
        opaque.eraseColor(Color.RED);
        Bitmap kept = ShortcutHelper.trimBitmap(opaque, Color.TRANSPARENT);
        assertEquals(5, kept.getWidth());
        assertEquals(4, kept.getHeight());

        Bitmap margins = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        margins.setPixel(1, 2, Color.RED);
        margins.setPixel(4, 5, Color.RED);
        Bitmap trimmed = ShortcutHelper.trimBitmap(margins, Color.TRANSPARENT);
        assertEquals(4, trimmed.getWidth());
        assertEquals(4, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(3, 3));
    }
}
