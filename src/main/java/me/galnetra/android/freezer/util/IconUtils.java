package me.galnetra.android.freezer.util;

import android.content.Context;
import android.graphics.Bitmap;

public class IconUtils {

    /**
     * Scales the icon to the launcher's icon size, so every shortcut icon is drawn at one size.
     */
    public static Bitmap normalizeIcon(Bitmap icon, Context context) {
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        if (icon.getWidth() == size && icon.getHeight() == size) {
            return icon;
        }
        return Bitmap.createScaledBitmap(icon, size, size, true);
    }
}
