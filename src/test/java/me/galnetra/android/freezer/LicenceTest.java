/*
 * Checks how the main screen reacts to the licence key and its activation. A missing key sends the
 * user to EnterKeyActivity, and a stored key is activated behind a progress dialog. Each status
 * broadcast shows its own message, a missing enterprise policy service closes the app, back leaves
 * through DummyActivity, and a result from the uninstall request reloads the list. Tests start
 * activities directly with Robolectric and follow the intents those activities start.
 */
package me.galnetra.android.freezer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import me.galnetra.android.freezer.main.MainActivity;
import me.galnetra.android.freezer.support.DummyActivity;
import me.galnetra.android.freezer.util.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LicenceTest extends AppScreens {

    /**
     * Reads and removes the next started activity, returning its class name.
     */
    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartAsksForTheKeyAndTheKeyOpensTheMainScreen() {
        // No key is stored, so the main screen finishes during setup and starts the key screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(EnterKeyActivity.class.getName(), nextStarted());
        shadowOf(app).clearNextStartedActivities();

        EnterKeyActivity enterKey = Robolectric.buildActivity(EnterKeyActivity.class).setup().get();
        ((EditText) enterKey.findViewById(R.id.key_input)).setText(" ABC-123 ");
        // The typed key is trimmed before it is stored. Activating starts the main screen and
        // finishes the key screen.
        enterKey.findViewById(R.id.activate_button).performClick();

        assertEquals("ABC-123", AppPreferences.getKnoxKey(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(enterKey.isFinishing());

        // Main is started with the exact intent the key screen sent. With a key now stored, it
        // shows a progress dialog while activating.
        Robolectric.buildActivity(MainActivity.class, started).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        idle();
        // Activation here ends with the invalid licence toast, and the progress dialog is
        // dismissed.
        assertEquals(app.getString(R.string.invalid_licence), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }

    @Test
    public void anEmptyKeyLeadsBackToTheKeyScreen() {
        // Activating with nothing typed still starts the main screen, which finishes and sends the
        // user back to the key screen.
        EnterKeyActivity enterKey = Robolectric.buildActivity(EnterKeyActivity.class).setup().get();
        enterKey.findViewById(R.id.activate_button).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();

        assertTrue(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());
        assertEquals(EnterKeyActivity.class.getName(), nextStarted());
    }

    @Test
    public void eachLicenceStatusIsShown() {
        AppPreferences.setKnoxKey(app, "KEY");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Status 0 marks the licence activated.
        sendStatus(0);
        assertTrue(AppPreferences.getKnoxActivated(app));

        // The two arrays pair by index, each code with the message the screen must show. The codes
        // array is used as the assertion message, so a failure names the set tested.
        int[] codes = {102, 201, 203, 204, 501, 601};
        int[] messages = {R.string.unknown_error, R.string.invalid_licence, R.string.licence_terminated,
                R.string.invalid_package, R.string.network_disconnected, R.string.user_disagree};
        for (int i = 0; i < codes.length; i++) {
            sendStatus(codes[i]);
            assertEquals(Arrays.toString(codes), app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // None of these statuses closes the main screen.
        assertFalse(main.isFinishing());
    }

    private void sendStatus(int code) {
        // Sends the status broadcast the main screen listens for, with the code as an int extra.
        // The looper is then drained so the receiver has run before the caller asserts.
        app.sendBroadcast(new Intent("edm.intent.action.license.status")
                .putExtra("edm.intent.extra.license.errorcode", code));
        idle();
    }

    @Test
    public void withoutKnoxTheSamsungDialogClosesTheApp() {
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        // Removing this system service makes the screen treat the platform as unavailable. It
        // stores that in preferences and reports it with a dialog.
        context.removeSystemService("enterprise_policy");
        AppPreferences.setKnoxKey(app, "KEY");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertFalse(AppPreferences.getKnoxAvailable(app));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button closes the main screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backLeavesThroughDummyActivity() {
        MainActivity main = startMain().get();
        // Back finishes the main screen and starts DummyActivity, which in turn finishes during
        // its own onCreate.
        main.onBackPressed();

        assertTrue(main.isFinishing());
        Intent dummy = shadowOf(app).getNextStartedActivity();
        assertEquals(DummyActivity.class.getName(), dummy.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(DummyActivity.class, dummy).create().get().isFinishing());
    }

    @Test
    public void theUninstallResultReloadsTheList() {
        MainActivity main = startMain().get();
        // Notes is stored after the list has loaded, so it only shows once the result below causes
        // a reload.
        addApp("com.example.notes", "Notes", false);

        // Request code 824 is the one the menu's uninstall uses (see ContextMenuTest), and an OK
        // result for it reloads the list.
        shadowOf(main).callOnActivityResult(824, Activity.RESULT_OK, null);

        assertEquals(Arrays.asList("Notes"), rows(main));
    }
}
