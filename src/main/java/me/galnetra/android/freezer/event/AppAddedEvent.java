/*
 * Immutable event naming one package; instances are made only through the create factory.
 */
package me.galnetra.android.freezer.event;

public class AppAddedEvent {
    public final String packageName;

    private AppAddedEvent(String packageName) {
        this.packageName = packageName;
    }

    public static AppAddedEvent create(String packageName) {
        return new AppAddedEvent(packageName);
    }
}
