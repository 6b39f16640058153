/*
 * Immutable event carrying whether the device admin is active.
 */
package me.galnetra.android.freezer.event;

public class AdminStatusEvent {
    public final boolean active;

    public AdminStatusEvent(boolean active) {
        this.active = active;
    }
}
