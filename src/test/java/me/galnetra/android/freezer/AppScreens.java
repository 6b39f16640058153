/*
 * Base for screen tests run under Robolectric. Before each test it starts the host and swaps rx's
 * io scheduler for an immediate one, so background loads finish inside the call that starts them;
 * after each test it restores the hooks. Tests store apps with addApp and open the main screen
 * with startMain. They then read what it shows through list, rows and row, and use idle to run
 * queued main-thread work.
 */
package me.galnetra.android.freezer;

import android.app.Application;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import me.galnetra.android.freezer.data.AppItem;
import me.galnetra.android.freezer.main.MainActivity;
import me.galnetra.android.freezer.util.AppPreferences;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: the host started, io work run at once, the main screen behind a
 * stored key, the rows it lists, and drawing a pattern.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScreens {
    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = TestHost.start();
        // With io work running inline, only tasks posted to the main looper stay pending, and idle
        // drains those.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void resetRx() {
        // Restores the default hooks so the immediate scheduler does not carry over into other
        // tests.
        RxJavaHooks.reset();
    }

    protected static void idle() {
        // Runs the main looper until its queued tasks are done, so posted list updates, toasts and
        // dialogs appear before assertions.
        shadowOf(getMainLooper()).runToEndOfTasks();
    }

    /** Stores an ACTIVE list entry for an installed, launchable package. */
    protected static AppItem addApp(String packageName, String label, boolean hidden) {
        TestHost.install(packageName, label, true, false);
        AppItem item = new AppItem();
        item.setPackageName(packageName);
        item.setLabel(label);
        item.setState(AppItem.AppState.ACTIVE);
        // The boolean becomes the stored hide flag: 1 for hidden, 0 for shown. Hidden apps stay
        // off the list unless showing hidden apps is turned on, as ContextMenuTest shows.
        item.setHide(hidden ? 1 : 0);
        item.save();
        return item;
    }

    protected ActivityController<MainActivity> startMain() {
        // Without a stored key the main screen finishes and opens the key screen instead (see
        // LicenceTest), so a key and the activated flag are stored first.
        AppPreferences.setKnoxKey(app, "KEY");
        AppPreferences.setKnoxActivated(app, true);
        // setup runs create, start and resume, and visible attaches the window so the list lays
        // out its rows.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        idle();
        return controller;
    }

    protected static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.app_list);
    }

    /** The texts of the list's rows: app labels and section letters. */
    protected static List<String> rows(MainActivity activity) {
        // Pending work is drained first so the list reflects the latest load.
        idle();
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<>();
        // Only child views currently laid out are read, so rows scrolled out of view are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row that is itself a TextView is a section letter. Any other row holds its label
            // in app_label.
            TextView text = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.app_label);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    protected static View row(MainActivity activity, String label) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Section letter rows have no app_label view, so text is null for them and they are
            // skipped.
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.app_label);
            if (text != null && label.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test, rather than returning null, when no laid-out row has this label.
        throw new AssertionError("no row " + label);
    }

    /** Draws through the cells given (0 top left to 8 bottom right) of a pattern grid. */
    protected static void draw(View grid, int... cells) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The column is cell % 3 and the row is cell / 3, and the point is the centre of that
            // cell. For example, cell 5 on a 300 by 300 grid is column 2, row 1, so x = 2.5 * 100
            // = 250 and y = 1.5 * 100 = 150.
            float x = (cells[i] % 3 + 0.5f) * grid.getWidth() / 3;
            float y = (cells[i] / 3 + 0.5f) * grid.getHeight() / 3;
            // The first cell presses down and each later cell moves, so the gesture is one
            // unbroken stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            // The finger lifts at the last cell's point, and every event shares one timestamp.
            if (i == cells.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
