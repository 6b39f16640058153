package me.galnetra.android.freezer.core;

/**
 * Package State enum
 * 分别为开启，关闭，未知
 */
public enum AppState {
    /**
     * UNKNOWN is what getAppState returns when the state query throws SecurityException.
     */
    ENABLED, DISABLED, UNKNOWN
}
