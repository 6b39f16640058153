/*
 * Checks that the accessibility watcher MainService freezes an app launched from the list once
 * another package takes the foreground. The freeze only sticks with the freeze-when-exit setting
 * on.
 */
package me.galnetra.android.freezer;

import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import me.galnetra.android.freezer.core.AppState;
import me.galnetra.android.freezer.core.CoreFunctions;
import me.galnetra.android.freezer.data.AppItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainServiceTest extends JobTestBase {

    /**
     * Feeds the watcher a window-state change for the given package, as the platform does when
     * that package's window comes to the front.
     */
    private void foreground(MainService service, String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void appLaunchedFromTheListIsFrozenWhenItLeavesTheForeground() {
        // Marks accessibility on and lists this app's MainService component as enabled, which
        // isAccessibilityServiceEnabled is expected to accept.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "me.galnetra.android.freezer/me.galnetra.android.freezer.MainService");
        assertTrue(CoreFunctions.isAccessibilityServiceEnabled(app));
        MainService watcher = Robolectric.buildService(MainService.class).create().get();
        AppItem item = managed("com.a.mail");
        CoreFunctions.disableApp(app, "com.a.mail");

        CoreFunctions.launchApp(app, item);
        assertFalse(frozen("com.a.mail"));
        assertEquals("com.a.mail", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Repeated events from the launched app itself start no service; only a switch to another
        // package requests the freeze.
        foreground(watcher, "com.a.mail");
        foreground(watcher, "com.a.mail");
        assertTrue(runStartedServices().isEmpty());
        foreground(watcher, "com.a.home");
        assertEquals(Collections.singletonList("ACTION_FREEZE_PACKAGE"), runStartedServices());
        // With the setting off, the freeze request runs but leaves the app enabled.
        assertFalse(frozen("com.a.mail"));

        // With the setting on it is frozen again.
        pref(R.string.pref_freeze_when_exit_key, true);
        CoreFunctions.launchApp(app, item);
        foreground(watcher, "com.a.mail");
        foreground(watcher, "com.a.home");
        runStartedServices();
        assertTrue(frozen("com.a.mail"));
        assertEquals(AppState.DISABLED, stored("com.a.mail"));
    }
}
