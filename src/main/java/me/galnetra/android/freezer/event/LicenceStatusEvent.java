package me.galnetra.android.freezer.event;

/**
 * Posted when the licence has been activated.
 */
public class LicenceStatusEvent {
}
