// Stand-in for the logging library (served by no registry): hands on to android.util.Log.
package com.logging.core;

import android.util.Log;

public class Logger {
    private static final String TAG = "Freezer";

    public static void d(Object message, Object... args) {
        Log.d(TAG, format(String.valueOf(message), args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void e(Throwable throwable, String message, Object... args) {
        Log.e(TAG, format(message, args), throwable);
    }

    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }
}
