/*
 * Checks the menu that a long press on a list row opens, with one test per group of actions. The
 * groups are freeze, unfreeze and run; uninstall, app info, store and shortcut; remove; hide; and
 * the advanced dialog. Each test stores Atlas as a listed app, opens the main screen, opens the
 * menu through openMenu and clicks items through click. It then checks toasts, started intents,
 * broadcasts, stored items and the package's enabled state.
 */
package me.galnetra.android.freezer;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.structure.provider.ContentUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import me.galnetra.android.freezer.core.AppState;
import me.galnetra.android.freezer.core.CoreFunctions;
import me.galnetra.android.freezer.data.AppDataHelper;
import me.galnetra.android.freezer.data.AppItem;
import me.galnetra.android.freezer.data.AppService;
import me.galnetra.android.freezer.data.AppServiceColumns;
import me.galnetra.android.freezer.main.MainActivity;
import me.galnetra.android.freezer.pattern.PatternActivity;
import me.galnetra.android.freezer.pattern.PatternLock;
import me.galnetra.android.freezer.util.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContextMenuTest extends AppScreens {
    private static final String ATLAS = "com.example.atlas";

    /**
     * The menu is taken as the latest dialog Robolectric tracked, so nothing else may open a
     * dialog between the long press and this read.
     */
    private Dialog openMenu(MainActivity main) {
        row(main, "Atlas").performLongClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog menu, int id) {
        // Clicks the item's view, then drains the main looper so toasts, state changes and list
        // reloads land before the test asserts.
        menu.findViewById(id).performClick();
        idle();
    }

    private static String text(Dialog menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    @Test
    public void runsFreezesAndUnfreezes() {
        addApp(ATLAS, "Atlas", false);
        MainActivity main = startMain().get();
        Dialog menu = openMenu(main);
        // The freeze item's text follows the app's current state: an enabled app offers Freeze, a
        // frozen one Unfreeze.
        assertEquals("Freeze", text(menu, R.id.text_freeze));
        click(menu, R.id.menu_action_freeze_unfreeze);
        assertEquals("Atlas frozen", ShadowToast.getTextOfLatestToast());
        assertEquals(AppState.DISABLED, CoreFunctions.getAppState(app, ATLAS));
        // Freezing closes the menu, so the second round opens a fresh one.
        assertFalse(menu.isShowing());

        menu = openMenu(main);
        assertEquals("Unfreeze", text(menu, R.id.text_freeze));
        click(menu, R.id.menu_action_freeze_unfreeze);
        assertEquals("Atlas unfrozen", ShadowToast.getTextOfLatestToast());
        assertEquals(AppState.ENABLED, CoreFunctions.getAppState(app, ATLAS));

        // Clears earlier starts so the next started activity read below is the one the run item
        // starts.
        shadowOf(app).clearNextStartedActivities();
        click(openMenu(main), R.id.menu_action_run);
        // Running the app starts an activity in the app's own package.
        assertEquals(ATLAS, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void uninstallsOpensInfoAndStoreAndAddsAShortcut() {
        addApp(ATLAS, "Atlas", false);
        MainActivity main = startMain().get();
        click(openMenu(main), R.id.menu_action_uninstall);
        IntentForResult uninstall = shadowOf(main).getNextStartedActivityForResult();
        // The uninstall is started for a result with this request code. LicenceTest feeds a result
        // with the same code back and expects the list to reload.
        assertEquals(824, uninstall.requestCode);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:" + ATLAS, uninstall.intent.getDataString());

        // One menu instance serves both the app info click and the store click.
        Dialog menu = openMenu(main);
        shadowOf(app).clearNextStartedActivities();
        click(menu, R.id.menu_action_app_info);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // With activity checking on, Robolectric throws when no activity resolves the intent, as
        // happens with the store intent here, so the menu shows no_market instead. Checking is
        // turned off again right after.
        shadowOf(app).checkActivities(true);
        click(menu, R.id.menu_action_store);
        assertEquals(app.getString(R.string.no_market), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        click(openMenu(main), R.id.menu_action_add_shortcut);
        // The shortcut is requested from the launcher by broadcast, so the newest broadcast is the
        // one to check.
        Intent install = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals(app.getString(R.string.add_shortcut_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeTakesTheAppOffTheList() {
        addApp(ATLAS, "Atlas", false);
        // The app is frozen before the screen opens, so remove must also unfreeze it.
        CoreFunctions.disableApp(app, ATLAS);
        MainActivity main = startMain().get();
        click(openMenu(main), R.id.menu_action_remove);

        // Removing sets the stored state back to NORMAL rather than deleting the item. It also
        // re-enables the package and empties the list.
        assertEquals(AppItem.AppState.NORMAL, AppDataHelper.getItemByPackageId(ATLAS).getState());
        assertEquals(AppState.ENABLED, CoreFunctions.getAppState(app, ATLAS));
        assertEquals(Collections.emptyList(), rows(main));
    }

    @Test
    public void hidingNeedsPremiumAndAPattern() {
        addApp(ATLAS, "Atlas", false);
        MainActivity main = startMain().get();
        Dialog menu = openMenu(main);
        // Without premium, the hide item carries the premium label and opens the upgrade fragment.
        assertEquals(app.getString(R.string.hide_premium), text(menu, R.id.text_hide));
        click(menu, R.id.menu_action_hide);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("fragment_upgrade"));

        // After setNightMode(true), the hide item no longer opens the upgrade fragment. With no
        // pattern set it asks first, and its positive button starts PatternActivity.
        AppPreferences.setNightMode(app, true);
        click(openMenu(main), R.id.menu_action_hide);
        AlertDialog setNow = (AlertDialog) ShadowDialog.getLatestDialog();
        setNow.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PatternActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Once a pattern is stored, hide acts at once: the stored flag becomes 1 and the row
        // leaves the list.
        PatternLock.setPattern(app, "0124");
        click(openMenu(main), R.id.menu_action_hide);
        assertEquals(1, AppDataHelper.getItemByPackageId(ATLAS).getHide());
        assertEquals(Collections.emptyList(), rows(main));

        AppPreferences.setShowHiddenApps(app, true);
        // After hidden apps are turned on, the update broadcast refreshes the list and the hidden
        // app shows again. Its menu then offers the dont_hide label, and clicking it clears the
        // flag.
        app.sendBroadcast(new Intent("me.galnetra.android.freezer.ACTION_UPDATE_APPS_STATUS"));
        assertEquals(Arrays.asList("Atlas"), rows(main));
        menu = openMenu(main);
        assertEquals(app.getString(R.string.dont_hide), text(menu, R.id.text_hide));
        click(menu, R.id.menu_action_hide);
        assertEquals(0, AppDataHelper.getItemByPackageId(ATLAS).getHide());
    }

    @Test
    public void advancedShowsTheAppAndSwitchesItsComponents() {
        addApp(ATLAS, "Atlas", false);
        // A fake running process (pid 42) for the package makes the dialog report the app as
        // running and enable its stop button.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(ATLAS, 42, new String[]{ATLAS});
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        MainActivity main = startMain().get();
        click(openMenu(main), R.id.menu_action_advanced);

        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_running), text(info, R.id.info_running));
        assertTrue(info.findViewById(R.id.info_stop).isEnabled());
        assertTrue(text(info, R.id.info_data_size).startsWith("Data size: "));
        assertTrue(text(info, R.id.info_memory).startsWith("Memory use: "));

        // Zoo is stored after the screen has loaded, so it only appears in the list if the switch
        // below triggers a reload.
        addApp("com.example.zoo", "Zoo", false);
        ViewGroup components = (ViewGroup) info.findViewById(R.id.info_components);
        // The test expects the switch labelled Main to be the last child of the components group,
        // and to be on while that component is enabled.
        SwitchCompat mainSwitch = (SwitchCompat) components.getChildAt(components.getChildCount() - 1);
        assertEquals("Main", mainSwitch.getText().toString());
        assertTrue(mainSwitch.isChecked());
        mainSwitch.performClick();
        idle();

        // Switching it off disables that component and records it as an AppService row, found by
        // its class name and owned by the app's package.
        assertFalse(CoreFunctions.isComponentEnabled(app, ATLAS, ATLAS + ".Main"));
        AppService row = ContentUtils.querySingle(AppService.contentUri, AppService.class,
                ConditionGroup.clause(AppServiceColumns.className.eq(ATLAS + ".Main")), null);
        assertEquals(ATLAS, row.getPackageId());
        // Zoo being listed now shows the list was reloaded after the switch.
        assertEquals(Arrays.asList("Atlas", "Zoo"), rows(main));
    }
}
