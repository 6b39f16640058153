// Stand-in for the logging library's util Logger (served by no registry): hands on to android.util.Log.
package com.logging.util;

import android.util.Log;

public class Logger {
    public static void log(Object message) {
        Log.d("Freezer", String.valueOf(message));
    }
}
