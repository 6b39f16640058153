/*
 * Platform flags fixed once, when the class loads, from the device's SDK level; isScaleUpDisabled
 * is always false.
 */
package me.galnetra.android.freezer.support;

import android.os.Build;

public class VersionSupport {
    public static final boolean isClipRevealSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isScaleUpDisabled = false;
    public static final boolean isCustomAnimationSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
}
