/*
 * Renders settings-dependent graphics in native graphics mode and compares single pixels: the
 * marker in a new shortcut icon's corner, and a pattern dot while it is touched. Each test reads a
 * pixel, toggles one preference by clicking it on a newly built settings screen, then reads the
 * pixel again.
 */
package me.galnetra.android.freezer.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import me.galnetra.android.freezer.AppScreens;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.data.AppItem;
import me.galnetra.android.freezer.pattern.PatternActivity;
import me.galnetra.android.freezer.util.ShortcutHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsDrawingTest extends AppScreens {

    /**
     * Builds a new settings screen on every call and clicks the preference whose key is the given
     * string resource, flipping that switch once.
     */
    private void toggle(int key) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference(app.getString(key)).performClick();
    }

    /** The colour at the marker's centre of a new shortcut's icon. */
    private int markerPixel(AppItem item) {
        ShortcutHelper.addShortcut(app, item);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The shortcut broadcast sent last carries the icon to sample.
        Bitmap icon = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // width * 5 / 6 is the middle of the last third, used for both x and y. A 96 px icon is
        // sampled at 80,80.
        int at = icon.getWidth() * 5 / 6;
        return icon.getPixel(at, at);
    }

    @Test
    public void cornerMarkPutsThisAppsIconInTheShortcutsCorner() {
        AppItem item = addApp("com.example.mail", "Mail", false);
        int launcherBlue = 0xFF1E88E5;
        // Before the corner preference is toggled, the corner pixel must differ from launcherBlue,
        // and after the toggle it must match it.
        assertNotEquals(launcherBlue, markerPixel(item));
        toggle(R.string.pref_shortcut_corner_key);
        assertEquals(launcherBlue, markerPixel(item));
    }

    /** The colour of the first dot while a finger rests on it. */
    private int touchedDot() {
        PatternActivity activity = Robolectric.buildActivity(PatternActivity.class).setup().visible().get();
        idle();
        View grid = activity.findViewById(R.id.pattern_view);
        // width / 6 is the middle of the first of three equal columns, and the same value is used
        // for y. A 600 px grid is touched at 100,100.
        float centre = grid.getWidth() / 6f;
        long time = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN leaves the finger resting on the dot, so the frame drawn next shows
        // the touched state.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, centre, centre, 0));
        Bitmap bitmap = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) centre, (int) centre);
    }

    @Test
    public void patternVisibleShowsOrHidesTheDrawnPath() {
        // While the path is visible, the touched dot is drawn in the accent colour. After the
        // toggle it keeps the plain dot colour.
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), touchedDot());
        toggle(R.string.pref_pattern_visible_key);
        assertEquals(ContextCompat.getColor(app, R.color.pattern_dot), touchedDot());
    }
}
