/*
 * Checks how unclearable notifications reach the PackagesDataSource map. NotificationService
 * reports ongoing notifications when connected, posted or removed, and empties the map on
 * disconnect. CoreService takes the same changes by broadcast.
 */
package me.galnetra.android.freezer.core;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import me.galnetra.android.freezer.JobTestBase;
import me.galnetra.android.freezer.data.PackagesDataSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotificationServiceTest extends JobTestBase {

    /**
     * An ongoing event flag is what makes a notification unclearable here; 0 leaves it clearable.
     */
    private Notification notification(boolean clearable) {
        Notification notification = new Notification();
        notification.flags = clearable ? 0 : Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    @Test
    public void unclearableNotificationsAreReportedAndClearedWhenGoneOrOnDisconnect() {
        // Creates CoreService before the listener reports.
        service();
        Map<String, Integer> reported = PackagesDataSource.getInstance().getNotificationPackages();
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        ShadowNotificationListenerService shadow = shadowOf(listener);
        String music = shadow.addActiveNotification("com.a.music", 1, notification(false));
        shadow.addActiveNotification("com.a.chat", 2, notification(true));
        listener.onListenerConnected();
        // On connect, only the ongoing notification's package is reported; the clearable chat is
        // not.
        assertEquals(Arrays.asList("com.a.music"), new ArrayList<>(reported.keySet()));

        // Taken before the cancel, while music is still the first active notification.
        StatusBarNotification removed = listener.getActiveNotifications()[0];
        listener.cancelNotification(music);
        listener.onNotificationRemoved(removed);
        assertTrue(reported.isEmpty());

        shadow.addActiveNotification("com.android.incallui", 3, notification(false));
        // After music is cancelled, chat is first and the new call notification second.
        listener.onNotificationPosted(listener.getActiveNotifications()[1]);
        assertTrue(reported.containsKey("com.android.incallui"));

        listener.onListenerDisconnected();
        // Disconnect clears the map once the main looper is idled.
        idle();
        assertTrue(reported.isEmpty());
    }

    @Test
    public void ongoingNotificationBroadcastsAddAndRemovePackages() {
        service();
        Map<String, Integer> reported = PackagesDataSource.getInstance().getNotificationPackages();
        app.sendBroadcast(new Intent("me.galnetra.android.freezer.action.ACTION_ON_GOING_NOTI_ADD_LIST")
                .putStringArrayListExtra("me.galnetra.android.freezer.extra.EXTRA_PACKAGE_NAME_LIST",
                        new ArrayList<>(Arrays.asList("com.a", "com.b"))));
        app.sendBroadcast(new Intent("me.galnetra.android.freezer.action.ACTION_ON_GOING_NOTI_POSTED")
                .putExtra("me.galnetra.android.freezer.extra.EXTRA_PACKAGE_NAME", "com.c"));
        app.sendBroadcast(new Intent("me.galnetra.android.freezer.action.ACTION_ON_GOING_NOTI_REMOVE")
                .putExtra("me.galnetra.android.freezer.extra.EXTRA_PACKAGE_NAME", "com.a"));
        idle();
        // com.a was added by the list broadcast and removed again, leaving com.b from the list and
        // com.c from the posted broadcast.
        assertEquals(2, reported.size());
        assertTrue(reported.containsKey("com.b") && reported.containsKey("com.c"));
    }
}
