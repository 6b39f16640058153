/*
 * Returns the argument unchanged, or throws a NullPointerException with no message when it is
 * null.
 */
package me.galnetra.android.freezer.util;

public class Preconditions {

    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }
}
