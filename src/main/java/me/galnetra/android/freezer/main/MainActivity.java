/*
 * Hosts the main app list screen and connects system broadcasts to its presenter. onCreate checks
 * for a stored license key, starts license activation, registers three broadcast receivers, and
 * attaches a MainFragment with its MainPresenter, reusing both after recreation. The license
 * receiver records activation; the status receiver refreshes the app list, deferring the refresh
 * through pendingRefresh while the activity is paused; and the freeze-all receiver reports
 * completion. onDestroy unregisters the receivers and releases the presenter.
 */
package me.galnetra.android.freezer.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.logging.core.Logger;

import me.galnetra.android.freezer.BaseActivity;
import me.galnetra.android.freezer.EnterKeyActivity;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.core.CoreFunctions;
import me.galnetra.android.freezer.core.CoreService;
import me.galnetra.android.freezer.util.AppPreferences;
import me.galnetra.android.freezer.support.DummyActivity;

public class MainActivity extends BaseActivity {
    private MainPresenter presenter;
    private MainFragment mainFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d("ConfigurationsChanged");
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onBackPressed() {
        // After the default back handling, DummyActivity is started and this activity is finished.
        super.onBackPressed();
        Intent intent = new Intent(this, DummyActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shown only while activation is pending; the license receiver dismisses it when a status
     * arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Set when an apps-status broadcast arrives while the activity is paused; onResume then runs
     * the refresh and clears it.
     */
    private boolean pendingRefresh;

    /**
     * True between onResume and onPause. It decides whether a status broadcast refreshes at once
     * or is deferred.
     */
    private boolean resumed;
    BroadcastReceiver licenseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which, like any unlisted code, falls to default and does
            // nothing beyond logging and closing the progress dialog.
            int errorCode = intent.getIntExtra("edm.intent.extra.license.errorcode", -1);
            Logger.d(Integer.valueOf(errorCode));
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (errorCode) {
                // Only code 0 is treated as success and stored as the activated flag; each other
                // listed code shows its own error toast.
                case 0:
                    AppPreferences.setKnoxActivated(MainActivity.this, true);
                    break;
                case 102:
                    Toast.makeText(getApplicationContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    break;
                case 201:
                    Toast.makeText(getApplicationContext(), R.string.invalid_licence, Toast.LENGTH_SHORT).show();
                    break;
                case 203:
                    Toast.makeText(getApplicationContext(), R.string.licence_terminated, Toast.LENGTH_SHORT).show();
                    break;
                case 204:
                    Toast.makeText(getApplicationContext(), R.string.invalid_package, Toast.LENGTH_SHORT).show();
                    break;
                case 501:
                    Toast.makeText(getApplicationContext(), R.string.network_disconnected, Toast.LENGTH_SHORT).show();
                    break;
                case 601:
                    Toast.makeText(getApplicationContext(), R.string.user_disagree, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    AppStatusReceiver appStatusReceiver;
    FreezeAllFinishReceiver freezeAllReceiver;

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The core service is started on every resume, not just the first.
        startService(new Intent(this, CoreService.class));
        // With no stored key and no recorded activation, the user is sent to the key entry screen
        // and this activity is finished. The same check also runs in onCreate.
        if (TextUtils.isEmpty(AppPreferences.getKnoxKey(this)) && !AppPreferences.getKnoxActivated(this)) {
            EnterKeyActivity.start(this);
            finish();
        }

        if (pendingRefresh) {
            presenter.setLoading(false);
            presenter.refreshApps();
            pendingRefresh = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        appStatusReceiver = new AppStatusReceiver();
        freezeAllReceiver = new FreezeAllFinishReceiver();
        initViews();
        if (TextUtils.isEmpty(AppPreferences.getKnoxKey(this)) && !AppPreferences.getKnoxActivated(this)) {
            EnterKeyActivity.start(this);
            finish();
        }
        // Any Throwable from activation, not just exceptions, marks the feature unavailable.
        // onStart, which runs after onCreate, reads that flag and shows the exit dialog.
        try {
            if (!AppPreferences.getKnoxActivated(this)) {
                // The last argument makes the progress dialog cancelable, so the user can close it
                // before a status arrives.
                progressDialog = ProgressDialog.show(this, getString(R.string.activating), getString(R.string.processing), true, true);
            }
            CoreFunctions.activateLicense2(getApplicationContext(), AppPreferences.getKnoxKey(this));
        } catch (Throwable t) {
            AppPreferences.setKnoxAvailable(this, false);
        }
        // The receivers stay registered until onDestroy, so status broadcasts arriving while the
        // activity is paused are still received and deferred through pendingRefresh.
        IntentFilter intentFilter = new IntentFilter("me.galnetra.android.freezer.ACTION_UPDATE_APPS_STATUS");
        registerReceiver(appStatusReceiver, intentFilter);
        IntentFilter freezeFilter = new IntentFilter("me.galnetra.android.freezer.ACTION_FREEZE_ALL_FINISH");
        registerReceiver(freezeAllReceiver, freezeFilter);
        final String intent = "edm.intent.action.license.status";
        IntentFilter knoxFilter = new IntentFilter(intent);
        registerReceiver(licenseReceiver, knoxFilter);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing fragment in the content frame means the activity is being recreated. The
        // fragment is reused, and so is its presenter if it still has one; otherwise a new
        // presenter is attached.
        if (fragmentManager.findFragmentById(R.id.content_frame) == null) {
            mainFragment = MainFragment.newInstance(this);
            addFragment(getSupportFragmentManager(), mainFragment, R.id.content_frame);
            presenter = new MainPresenter(mainFragment);
        } else {
            mainFragment = (MainFragment) fragmentManager.findFragmentById(R.id.content_frame);
            if (mainFragment.getPresenter() == null) {
                presenter = new MainPresenter(mainFragment);
            } else {
                presenter = mainFragment.getPresenter();
                presenter.setLoading(false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!AppPreferences.getKnoxAvailable(this)) {
            showSamsungRequiredDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister failures are logged rather than thrown. The freeze-all receiver has its own
        // try block, so it is unregistered even if an earlier call fails.
        try {
            unregisterReceiver(licenseReceiver);
            unregisterReceiver(appStatusReceiver);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        try {
            unregisterReceiver(freezeAllReceiver);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 only logs the result, 824 reloads the presenter on RESULT_OK, and any
        // other code goes to the base class.
        if (requestCode == 1) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                Logger.d("Request admin successful!");
            } else if (resultCode == android.app.Activity.RESULT_CANCELED) {
                Logger.d("Request admin canceled!");
            }
        } else if (requestCode == 824) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                Logger.d("Uninstall success");
                if (presenter!= null)
                    presenter.reload();
            } else if (resultCode == android.app.Activity.RESULT_CANCELED) {
                Logger.d("Request admin canceled!");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void showSamsungRequiredDialog() {
        // The dialog offers only an exit button.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.samsung_device_required)
                .setMessage(R.string.only_work_for_samsung)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                })
                .create();
        dialog.show();
        // The dismiss listener is attached after show but still covers every later close, so
        // closing the dialog by any means also finishes the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.this.finish();
            }
        });

    }

    private class AppStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("me.galnetra.android.freezer.ACTION_UPDATE_APPS_STATUS".equals(action)) {
                // Refreshes immediately only when the activity is in the foreground and a
                // presenter exists; otherwise the request is remembered for onResume.
                if (resumed && presenter != null) {
                    presenter.setLoading(false);
                    presenter.refreshApps();
                    pendingRefresh = false;
                } else {
                    pendingRefresh = true;
                }
            }
        }
    }

    private class FreezeAllFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("me.galnetra.android.freezer.ACTION_FREEZE_ALL_FINISH".equals(action)) {
                // Passes the finish signal to the presenter when one exists; without one, the
                // broadcast is ignored.
                if (presenter != null) {
                    presenter.onFreezeAllFinished();
                }
            }
        }
    }
}
