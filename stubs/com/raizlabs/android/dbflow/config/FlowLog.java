// Stand-in for DBFlow's FlowLog: passes messages to android.util.Log.
package com.raizlabs.android.dbflow.config;

import android.util.Log;

public final class FlowLog {

    public enum Level { V, D, I, W, E, WTF }

    private static final String TAG = "FlowLog";

    private FlowLog() {
    }

    /**
     * Every level is written in this stub, whereas DBFlow's FlowLog drops messages below its set
     * minimum level.
     */
    public static void log(Level level, String message) {
        switch (level) {
            case V:
                Log.v(TAG, message);
                break;
            case D:
                Log.d(TAG, message);
                break;
            case I:
                Log.i(TAG, message);
                break;
            case W:
                Log.w(TAG, message);
                break;
            case E:
                Log.e(TAG, message);
                break;
            default:
                Log.wtf(TAG, message);
                break;
        }
    }
}
