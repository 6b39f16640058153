/*
 * Builds home-screen shortcuts through the legacy launcher INSTALL_SHORTCUT and UNINSTALL_SHORTCUT
 * broadcasts, plus a few small UI helpers. For a per-app shortcut, it first checks the launcher
 * favorites providers for an entry with the same title. It then builds an intent for
 * LaunchAppActivity carrying the package name and renders an icon: the app is briefly unfrozen to
 * read its resources, and the icon is normalised, trimmed of transparent margins, padded,
 * optionally marked and scaled. Finally it sends an uninstall then an install broadcast and saves
 * a ShortcutItem record. The freeze-all shortcut instead uses a drawable resource as its icon and
 * allows duplicates.
 */
package me.galnetra.android.freezer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Locale;

import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.core.AppState;
import me.galnetra.android.freezer.data.AppItem;
import me.galnetra.android.freezer.data.ShortcutItem;
import me.galnetra.android.freezer.support.FreezeAllActivity;
import me.galnetra.android.freezer.support.LaunchAppActivity;
import me.galnetra.android.freezer.support.customtabs.CustomTabsFallback;
import me.galnetra.android.freezer.support.customtabs.CustomTabsHelper;

/**
 * Helper for adding shortcut implementation.
 */
public class ShortcutHelper {

    /**
     * Add freeze shortcut with Toast message showing.
     *
     * @param context the context
     * @param appItem the app to add shortcut
     * @param showMessage whether to show shortcut added Toast message
     */
    public static void addShortcut(Context context, final AppItem appItem, boolean showMessage) {
        // Nothing is added if a launcher favorite titled with the app's label is found.
        if (!hasFavoritesEntry(context, appItem.getLabel())) {
            // Intent that launches LaunchAppActivity
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            // The target activity gets the package to launch from this extra; this same intent is
            // later saved as a URI.
            shortcutIntent.setClass(context, LaunchAppActivity.class);
            shortcutIntent.putExtra("me.galnetra.android.freezer.EXTRA_PACKAGE_NAME",
                    appItem.getPackageName());

            Intent addShortcutIntent = new Intent();
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appItem.getLabel());
            Bitmap iconBmp = getAppIcon(context, appItem);
            // A null icon means getAppIcon hit an exception; the method stops here, before any
            // broadcast is sent or record saved.
            if (iconBmp == null) {
                Toast.makeText(context.getApplicationContext(),
                        R.string.add_shortcut_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBmp);
            // The legacy "duplicate" extra set to false asks the launcher not to add a second copy
            // with the same name.
            addShortcutIntent.putExtra("duplicate", false);

            // The uninstall broadcast is sent first, with the same extras, so an existing matching
            // shortcut is removed before the install broadcast adds it again.
            addShortcutIntent.setAction(
                    "com.android.launcher.action.UNINSTALL_SHORTCUT");
            context.sendBroadcast(addShortcutIntent);
            addShortcutIntent.setAction(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(addShortcutIntent);

            // The record is saved once both broadcasts are sent; whether the launcher accepted
            // them is not checked.
            recordShortcut(appItem.getPackageName(), appItem.getLabel(), shortcutIntent);

            if (showMessage) {
                Toast.makeText(context.getApplicationContext(),
                        R.string.add_shortcut_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Persists the package, label and the launch intent serialised with toUri(0), so the intent
     * can later be rebuilt from the stored string.
     */
    private static void recordShortcut(String packageName, String appLabel, Intent shortcut) {
        ShortcutItem shortcutItem = new ShortcutItem();
        shortcutItem.setPackageId(packageName);
        shortcutItem.setIntentUri(shortcut.toUri(0));
        shortcutItem.setShortcutName(appLabel);
        shortcutItem.save();
    }

    /**
     * Convenience overload that always shows the success Toast.
     */
    public static void addShortcut(Context context, final AppItem appItem) {
        addShortcut(context, appItem, true);
    }

    /**
     * Add freeze all shortcut on home screen.
     *
     * @param context the context
     * @return the shortcut intent
     */
    public static Intent addFreezeAllShortcut(Context context) {
        // Unlike addShortcut, this does no favorites check and sends no uninstall broadcast, and
        // the intent allows duplicates, so each call can add another copy. The returned intent
        // already has the install action set.
        Intent addShortcutIntent = createFreezeAllShortcutIntent(context);
        addShortcutIntent.setAction(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(addShortcutIntent);

        Toast.makeText(context.getApplicationContext(),
                R.string.add_shortcut_success, Toast.LENGTH_SHORT).show();

        return addShortcutIntent;
    }

    /**
     * Returns the broadcast intent without an action, so the caller chooses install or uninstall.
     * The icon is passed as a resource reference rather than a bitmap.
     */
    public static Intent createFreezeAllShortcutIntent(Context context) {
        Intent shortcutIntent = new Intent();
        shortcutIntent.setClass(context, FreezeAllActivity.class);
        shortcutIntent.putExtra("me.galnetra.android.freezer.EXTRA_FREEZE_ALL", true);

        Intent addShortcutIntent = new Intent();
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getString(R.string.one_click_freeze));
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context,
                        R.drawable.freeze_shortcut));
        addShortcutIntent.putExtra("duplicate", true);
        return addShortcutIntent;
    }

    /**
     * The app is unfrozen first so its package, activity info and resources can be read, then
     * frozen again only if its earlier state was DISABLED. Any exception along the way makes this
     * return null.
     */
    private static Bitmap getAppIcon(Context context, final AppItem appItem) {
        Bitmap decoratedIcon = null;
        try {
            AppState previousState = appItem.getFreezeState();
            appItem.unfreeze(context);

            PackageManager pm = context.getPackageManager();
            Intent launchIntent = appItem.resolveLaunchIntent(pm);
            ApplicationInfo info = pm.getApplicationInfo(appItem.getPackageName(),
                    PackageManager.GET_META_DATA);
            Resources appRes = pm.getResourcesForApplication(info);
            // The icon is taken from the launch activity if there is one, then from the
            // application, then from the system default app icon when both ids are 0.
            int iconRes = launchIntent != null ? pm.getActivityInfo(launchIntent.getComponent(),
                    PackageManager.GET_META_DATA).icon : 0;
            if (iconRes == 0) {
                iconRes = info.icon;
            }
            Bitmap icon;
            if (iconRes != 0) {
                icon = BitmapFactory.decodeResource(appRes, iconRes);
            } else {
                icon = BitmapFactory.decodeResource(Resources.getSystem(),
                        android.R.mipmap.sym_def_app_icon);
            }

            // Restore the frozen state the app had before
            if (previousState == AppState.DISABLED) {
                appItem.freeze(context);
            }
            // Normalise first, then crop transparent borders, so the padding and marker in
            // decorateIcon are measured from the visible icon's size.
            icon = IconUtils.normalizeIcon(icon, context);
            icon = trimBitmap(icon, Color.TRANSPARENT);
            decoratedIcon = decorateIcon(context, icon);
        } catch (Exception ignored) {
        }

        return decoratedIcon;
    }

    /**
     * Pads the icon by 6.25% of its longer side on every edge; e.g. a 192x192 icon gets 12 px of
     * padding on a 216x216 canvas.
     */
    private static Bitmap decorateIcon(Context context, Bitmap original) {

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);

        int width = original.getWidth();
        int height = original.getHeight();
        int padding = (int) (0.0625 * Math.max(width, height));

        Bitmap outputBitmap = Bitmap
                .createBitmap(width + 2 * padding, height + 2 * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint
                .FILTER_BITMAP_FLAG));

        canvas.drawBitmap(original, padding, padding, mPaint);

        // When the corner preference is on, the launcher icon is drawn into the bottom-right
        // square, whose side is 37.5% of the longer original side; e.g. 192 gives a 72 px marker
        // overlapping the padding.
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_shortcut_corner_key), false)) {
            Bitmap marker = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);

            int markerSize = (int) (Math.max(width, height) * 0.375);

            Rect src = new Rect(0, 0, marker.getWidth(), marker.getHeight());
            Rect dst = new Rect(outputBitmap.getWidth() - markerSize,
                    outputBitmap.getHeight() - markerSize,
                    outputBitmap.getWidth(),
                    outputBitmap.getHeight());

            canvas.drawBitmap(marker, src, dst, mPaint);
        }

        // The result is scaled to a square of the platform app_icon_size dimension, so a
        // non-square trimmed icon gets stretched.
        int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        return Bitmap.createScaledBitmap(outputBitmap, size, size, true);
    }

    /**
     * Crops every outer row and column whose pixels all equal bgColor. If every pixel matches, all
     * four margins stay 0 and the full-size bitmap is returned.
     */
    public static Bitmap trimBitmap(Bitmap bmp, int bgColor) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = 0;
        int largeX = 0;
        int smallY = 0;
        int largeY = 0;

        // All pixels are copied row by row, so index i is at row i / imgWidth and column i %
        // imgWidth.
        int[] pixels = new int[imgHeight * imgWidth];
        bmp.getPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != bgColor) {
                // The first matching pixel in row-major order gives the top margin in rows.
                smallY = (i / imgWidth);
                break;
            }
        }
        // Columns are scanned from left to right, stepping by imgWidth to walk down each one; e.g.
        // with width 10, column 0 checks indices 0, 10, 20 and so on.
        outer_loop:
        for (int i = 0; i < imgWidth; i++) {
            for (int j = i; j < pixels.length; j += imgWidth) {
                if (pixels[j] != bgColor) {
                    smallX = (j % imgWidth);
                    break outer_loop;
                }
            }
        }
        for (int i = (pixels.length - 1); i >= 0; i--) {
            if (pixels[i] != bgColor) {
                // Counted from the end, e.g. width 10, height 10, last hit at index 80: (99 - 80)
                // / 10 = 1 bottom row cut.
                largeY = ((pixels.length - 1 - i) / imgWidth);
                break;
            }
        }

        // The first imgWidth values of i are the bottom row's columns from right to left, and
        // stepping back by imgWidth walks up each column. The first hit gives the number of blank
        // columns on the right.
        outer_loop:
        for (int i = (pixels.length - 1); i >= 0; i--) {
            for (int j = i; j >= 0; j -= imgWidth) {
                if (pixels[j] != bgColor) {
                    largeX = (imgWidth - 1 - j % imgWidth);
                    break outer_loop;
                }
            }
        }

        return Bitmap.createBitmap(bmp, smallX, smallY, (imgWidth - smallX - largeX),
                (imgHeight - smallY - largeY));
    }

    /**
     * The four launcher providers are queried in order, and the first non-null cursor decides. If
     * none answers, this returns false, so addShortcut goes ahead.
     */
    private static boolean hasFavoritesEntry(Context context, String title) {
        Uri favoritesAOSP = Uri
                .parse("content://com.android.launcher.settings/favorites?notify=true");

        Cursor cursor = queryFavorites(context, favoritesAOSP.toString(), title);
        if (null == cursor) { // AOSP
            cursor = queryFavorites(context, "content://com.android.launcher2.settings/"
                    + "favorites?notify=true", title);
        }

        if (null == cursor) { // Nexus
            Uri nexusUri = Uri
                    .parse("content://com.google.android.launcher.settings/favorites?notify=true");
            cursor = queryFavorites(context, nexusUri.toString(), title);
        }

        if (null == cursor) { // Launcher 3
            cursor = queryFavorites(context, "content://com.android.launcher3.settings/"
                    + "favorites?notify=true", title);
        }
        // A favorite counts as found only when a cursor has at least one row whose title exactly
        // equals the label.
        boolean found = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return found;
    }

    /**
     * Any exception from the query, such as a missing provider, yields null, which makes
     * hasFavoritesEntry try the next URI.
     */
    private static Cursor queryFavorites(Context context, String uriString, String title) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse(uriString),
                    new String[]{"title", "iconResource"},
                    "title=?",
                    new String[]{title}, null);
        } catch (Exception e) {
        }
        return cursor;
    }

    /**
     * From API 24 this takes the first entry of the configuration's locale list; earlier versions
     * use the single locale field.
     */
    public static Locale getCurrentLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        } else {
            return configuration.locale;
        }
    }

    /**
     * Returns silently if the view or its context is null; otherwise it hides the soft keyboard
     * using the view's window token.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity
                .INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * Use custom tabs to visit help url.
     * @param activity the activity
     */
    public static void openHelpUrl(Activity activity) {
        // The URL comes from a string resource, and the custom tab toolbar is tinted with the
        // app's primary color.
        String helpUrl = activity.getString(R.string.key_help_url);

        android.support.customtabs.CustomTabsIntent.Builder builder = new android.support.customtabs.CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));

        CustomTabsHelper.openCustomTab(activity, builder.build(), Uri.parse(helpUrl),
                new CustomTabsFallback());
    }
}
