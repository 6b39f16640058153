/*
 * Base for CoreService tests. Each test stores apps with managed and sets preferences with pref,
 * then lets the code under test start the service. It calls runStartedServices to deliver those
 * starts to one created service, and checks the results through frozen, stored and
 * broadcastActions. Rx io work is made immediate for each test and reset after, so service work
 * finishes inside each delivery.
 */
package me.galnetra.android.freezer;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import me.galnetra.android.freezer.core.CoreService;
import me.galnetra.android.freezer.core.NotificationService;
import me.galnetra.android.freezer.data.AppDataHelper;
import me.galnetra.android.freezer.data.AppItem;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Runs CoreService on the intents the app starts it with; rx io work runs at once. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected Application app;
    /**
     * Built lazily by service() and kept for the rest of the test, so every delivered intent
     * reaches the same service instance.
     */
    protected ServiceController<CoreService> service;

    @Before
    public void setUp() throws Exception {
        // Installed before the host starts, so the hook is in place for anything scheduled from
        // then on.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        app = TestHost.start();
        // These statics outlive a single test, so they are set back to fixed values before each
        // one.
        CoreService.launchedPackage = null;
        NotificationService.updateEnabled = true;
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    /** The service as the system creates it: its receiver registered. */
    protected CoreService service() {
        // create runs onCreate once. Later calls return the same instance without creating it
        // again.
        if (service == null) service = Robolectric.buildService(CoreService.class).create();
        return service.get();
    }

    /** Delivers every started CoreService intent, in order, then lets the main thread run. */
    protected List<String> runStartedServices() {
        List<String> actions = new ArrayList<>();
        idle();
        Intent intent;
        // Each pass pops one started intent, and intents for other services are consumed and
        // dropped. Intents the service starts while handling one are picked up by later passes of
        // this loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(CoreService.class.getName())) {
                // The action is recorded with the fixed prefix removed, so the prefix followed by
                // X is recorded as X. The intent is then handed to onStartCommand with flags 0 and
                // start id 1.
                actions.add(intent.getAction().replace("com.example.android.freezer.action.", ""));
                service().onStartCommand(intent, 0, 1);
                idle();
            }
        }
        return actions;
    }

    protected void idle() {
        // Runs only the main-looper tasks already due, without moving the clock forward.
        shadowOf(getMainLooper()).idle();
    }

    protected void pref(int key, Object value) {
        // The key is a string resource id, resolved to the preference name. Any non-Boolean value
        // is cast to String, and commit writes synchronously so the next read sees it.
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), (String) value).commit();
        }
    }

    /** An installed launchable app kept in the list (ACTIVE). */
    protected AppItem managed(String pkg) {
        // The installed label is the last dot segment, so com.example.atlas gives atlas. The
        // stored item's label is the whole package name.
        TestHost.install(pkg, pkg.substring(pkg.lastIndexOf('.') + 1), true, false);
        AppItem item = new AppItem();
        item.setPackageName(pkg);
        item.setLabel(pkg);
        item.setState(AppItem.AppState.ACTIVE);
        item.save();
        return item;
    }

    protected boolean frozen(String pkg) {
        // Only the DISABLED setting counts as frozen; any other setting, such as default or
        // enabled, reads as not frozen.
        return app.getPackageManager().getApplicationEnabledSetting(pkg)
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    protected me.galnetra.android.freezer.core.AppState stored(String pkg) {
        // Reads the freeze state kept in the stored item, not the package manager's setting, so
        // the package must have a stored item.
        return AppDataHelper.getItemByPackageId(pkg).getFreezeState();
    }

    protected List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        // Lists every broadcast the app has sent so far, oldest first.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }
}
