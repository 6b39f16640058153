/*
 * Builds the settings screen from an XML preference resource and wires each entry to its
 * behaviour. List summaries mirror the selected value, some clicks open confirmation dialogs, and
 * some switches are forced off with a redirect to a system settings page while a required
 * permission or service is missing. Listeners and subscriptions follow lifecycle pairs:
 * preference-change logging and admin-status events start in onStart, and licence events and the
 * licence broadcast start in onResume. onPause clears the one CompositeSubscription that both sets
 * share. Self-uninstall first removes device admin, then waits a second in checkAdminDeactivated
 * before asking for the package uninstall.
 */
package me.galnetra.android.freezer.settings;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.Html;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import me.galnetra.android.freezer.BaseActivity;
import me.galnetra.android.freezer.EnterKeyActivity;
import me.galnetra.android.freezer.MyDeviceAdminReceiver;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.event.AdminStatusEvent;
import me.galnetra.android.freezer.event.LicenceStatusEvent;
import me.galnetra.android.freezer.core.CoreFunctions;
import me.galnetra.android.freezer.core.CoreService;
import me.galnetra.android.freezer.pattern.PatternActivity;
import me.galnetra.android.freezer.pattern.PatternLock;
import me.galnetra.android.freezer.support.RxBus;
import me.galnetra.android.freezer.util.AppPreferences;
import me.galnetra.android.freezer.util.ShortcutHelper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;
import rx.schedulers.Schedulers;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    /**
     * Enabled only while the freeze-after-screen-off choice is not the first list entry;
     * updateFreezeAfterTime toggles it.
     */
    private Preference ignoreChargingPref;
    ListPreference freezeAfterScreenOffPref;
    /**
     * Holds the RxBus subscriptions from onStart and onResume as well as the uninstall timer from
     * checkAdminDeactivated; each onPause clears it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Cast from the host in onCreate, so the host must be a BaseActivity or the cast throws; used
     * to verify the existing pattern.
     */
    private BaseActivity activity;
    ListPreference lockTypePref;
    private FirebaseAnalytics analytics;
    /**
     * Null until uninstallSelf first runs; the timer callback in checkAdminDeactivated dismisses
     * it if it is still showing.
     */
    private ProgressDialog progressDialog;


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML must be inflated before any findPreference call below, or those lookups return
        // null and the casts and listener calls fail.
        addPreferencesFromResource(R.xml.settings);
        ignoreChargingPref = findPreference(getString(R.string.pref_ignore_when_charging_key));
        freezeAfterScreenOffPref = (ListPreference) findPreference(getString(R.string.pref_freeze_after_screen_off_key));
        freezeAfterScreenOffPref.setOnPreferenceChangeListener(this);
        // The first summary comes from getEntry; updateFreezeAfterTime then derives it again from
        // the stored value and also sets whether the charging option is enabled.
        String summary = String.format(getString(R.string.freeze_after_time_summary),
                freezeAfterScreenOffPref.getEntry());
        freezeAfterScreenOffPref.setSummary(summary);
        updateFreezeAfterTime(freezeAfterScreenOffPref, freezeAfterScreenOffPref.getValue());

        findPreference(getString(R.string.pref_enable_all_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.confirm_enable_all_title)
                        .setMessage(R.string.confirm_enable_all_message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The enable-all work is handed to CoreService, so the toast
                                // appears at once rather than when the work finishes.
                                CoreService.requestEnableAll(getContext());
                                Toast.makeText(getContext(), R.string.enabling_all, Toast.LENGTH_SHORT).show();
                            }
                        })
                        // A null listener allows the button to dismiss the dialog and take no further action.
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                // Returning true marks the click as handled.
                return true;
            }
        });

        lockTypePref = (ListPreference) findPreference(getString(R.string.pref_lock_type_dialog_key));
        lockTypePref.setOnPreferenceChangeListener(this);
        // The summary starts as the selected entry; updateLockType may then swap the entry arrays
        // and enables or disables the pattern options.
        lockTypePref.setSummary(lockTypePref.getEntry());
        updateLockType(lockTypePref, lockTypePref.getValue());

        findPreference(getString(R.string.pref_pattern_change_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // An existing pattern must be verified through the host activity before the editor
                // opens, and a failed check leaves the user on this screen. With no saved pattern,
                // the user is offered the editor directly.
                if (PatternLock.isPatternSet(getContext())) {
                    activity.checkPattern(new PatternLock.PatternCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                PatternActivity.start(getContext());
                            }
                        }
                    });
                } else {
                    // If user has not saved the pattern
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.set_pattern_title)
                            .setMessage(R.string.empty_pattern)
                            .setPositiveButton(R.string.set_now, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    PatternActivity.start(getContext());
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .create()
                            .show();
                }
                return true;
            }
        });

        findPreference(getString(R.string.pref_uninstall_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.uninstall_self_title)
                        .setMessage(R.string.uninstall_self_message)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The progress dialog appears here, and the uninstall itself waits
                                // on the admin removal in uninstallSelf.
                                uninstallSelf();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;
            }
        });

        findPreference(getString(R.string.pref_add_shortcut_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // One click places the freeze-all shortcut.
                ShortcutHelper.addFreezeAllShortcut(getContext());
                return true;
            }
        });

        findPreference(getString(R.string.pref_clear_icon_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Clears Glide's memory and disk caches and shows a toast when done.
                clearCache();
                return true;
            }
        });
        findPreference(getString(R.string.pref_change_licence_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                changeLicence();
                return true;
            }
        });
        // Returns false, so any default click handling attached to this preference still runs
        // after the check is requested.
        findPreference(getString(R.string.pref_check_licence_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                checkLicence();
                return false;
            }
        });
        findPreference(getString(R.string.pref_help_licence_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ShortcutHelper.openHelpUrl(getActivity());
                // Returns false as well, leaving any default click handling in place after the
                // help page is opened.
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate already runs onCreatePreferences, so activity and analytics are still
        // null there; they are read only later, from click handlers and change callbacks.
        super.onCreate(savedInstanceState);
        activity = ((BaseActivity) getActivity());
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Licence events are observed on the main thread because setupUpgradePref changes
        // preference views.
        Subscription subscription = RxBus.getInstance().toObservable(LicenceStatusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LicenceStatusEvent>() {
                    @Override
                    public void call(LicenceStatusEvent licenceStatusEvent) {
                        setupUpgradePref();
                    }
                });
        subscriptions.add(subscription);

        // Receiving licence status event
        IntentFilter intentFilter = new IntentFilter("me.galnetra.android.freezer.action.ACTION_LICENCE_STATUS_OK");
        // Registered here and unregistered in onPause, so the licence toast only appears while the
        // screen is resumed.
        getContext().registerReceiver(licenceReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear() unsubscribes everything held but leaves the composite usable, so the next
        // onStart and onResume can add to it again. The admin-status subscription from onStart is
        // dropped here too.
        subscriptions.clear();
        getContext().unregisterReceiver(licenceReceiver);
    }

    /**
     * Only shows a toast. The application context keeps the toast from holding on to the receiving
     * context.
     */
    private BroadcastReceiver licenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context.getApplicationContext(), R.string.licence_ok, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // These run on every start, so coming back from a system settings page refreshes switch
        // states and click redirects.
        setupIgnoreUnclearable();
        setupIgnoreForeground();
        setupUpgradePref();
        setupFreezeWhenExit();
        setupMainListSection();
        // Each admin-status event starts the delayed uninstall check. This subscription has no
        // observeOn, so it runs on whatever thread posts the event.
        Subscription subscription = RxBus.getInstance().toObservable(AdminStatusEvent.class).subscribe(new Action1<AdminStatusEvent>() {
            @Override
            public void call(AdminStatusEvent adminStatusEvent) {
                checkAdminDeactivated();
            }
        });
        subscriptions.add(subscription);

        // Registered for the visible lifetime only, matching the unregister in onStop, so every
        // saved preference change is logged.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences pref, final String key) {
        // getAll().get(key) returns the raw stored object whatever its type. String.valueOf turns
        // a removed key's null into "null".
        logPrefChange(key, String.valueOf(pref.getAll().get(key)));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // This runs before the new value is saved, so summaries are built from the incoming value
        // o, not from the stored one.
        if (preference.equals(freezeAfterScreenOffPref)) {
            ListPreference listPreference = (ListPreference) preference;
            String value = (String) o;
            updateFreezeAfterTime(listPreference, value);
        } else if (preference.equals(lockTypePref)) {
            ListPreference listPreference = (ListPreference) preference;
            String value = (String) o;
            updateLockType(listPreference, value);
        }
        // Returning true lets the new value be saved, both for the two list preferences and for
        // any other preference that uses this listener.
        return true;
    }

    void clearCache() {
        // Glide needs clearMemory on the main thread and clearDiskCache on a background thread. So
        // the source runs on the main thread, and the map step moves to the io scheduler. The
        // emitted true is what lets the disk clear run.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Glide.get(getActivity()).clearMemory();
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        if (aBoolean) {
                            Glide.get(getActivity()).clearDiskCache();
                            return true;
                        }
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        com.logging.core.Logger.e(e, "Clear cache error");
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The fragment may have been detached while the disk cache was clearing;
                        // getContext is null then and the toast is skipped.
                        if (getContext() != null) {
                            Toast.makeText(getContext().getApplicationContext(), R.string.clear_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void checkLicence() {
        // The toast only says that a check started; the result comes back later as a
        // LicenceStatusEvent and the licence broadcast.
        Toast.makeText(getContext().getApplicationContext(), R.string.checking_licence_key, Toast.LENGTH_SHORT).show();
        CoreService.requestLicenceCheck(getContext());
    }

    private void setupMainListSection() {
        final SwitchPreferenceCompat mainListSectionPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_main_list_section_key));
        mainListSectionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // CoreService is notified before the new value is saved, and the summary follows
                // o. For example, switching on shows the sections text.
                CoreService.notifyAppsStatusChanged(getContext());
                if ((Boolean) o) {
                    mainListSectionPref.setSummary(getString(R.string.pref_main_list_section_summary_sections));
                } else {
                    mainListSectionPref.setSummary(getString(R.string.pref_main_list_section_summary_compact));
                }
                return true;
            }
        });
        // Gives the initial summary from the stored state, because the listener above fires only
        // on later changes.
        if (mainListSectionPref.isChecked()) {
            mainListSectionPref.setSummary(getString(R.string.pref_main_list_section_summary_sections));
        } else {
            mainListSectionPref.setSummary(getString(R.string.pref_main_list_section_summary_compact));
        }
    }

    private void changeLicence() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.change_key)
                .setMessage(R.string.clear_knox_key)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The activation flag is cleared before the key-entry screen opens, so
                        // that screen starts from a not-activated state.
                        AppPreferences.setKnoxActivated(getContext(), false);
                        EnterKeyActivity.start(getContext());
                        dialog.dismiss();

                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // The cancel button does nothing beyond the dialog's own dismissal.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    private void uninstallSelf() {
        // The progress dialog stays up until checkAdminDeactivated's timer fires.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(R.string.processing);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        ComponentName devAdminReceiver = new ComponentName(getContext(), MyDeviceAdminReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Admin removal may not have finished when this call returns. If it is still active, the
        // uninstall waits for an AdminStatusEvent to reach the subscription made in onStart.
        devicePolicyManager.removeActiveAdmin(devAdminReceiver);
        if (!devicePolicyManager.isAdminActive(devAdminReceiver)) {
            // Admin already removed, go on with the uninstall
            checkAdminDeactivated();
        }
    }

    /**
     * Waits 1000 ms on a timer and then checks admin state again. The timer emits one value and
     * completes, so all the work sits in onCompleted.
     */
    private void checkAdminDeactivated() {

        final ComponentName devAdminReceiver = new ComponentName(getContext(), MyDeviceAdminReceiver.class);
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);


        Subscription subscription = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        // If admin is still active after the wait, no uninstall is requested, but
                        // the dialog below is still dismissed.
                        if (!devicePolicyManager.isAdminActive(devAdminReceiver)) {
                            CoreFunctions.uninstallPackage(getActivity(), getContext().getPackageName());
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                    }
                });
        // Kept in the composite, so an onPause before the second passes cancels the pending check.
        subscriptions.add(subscription);
    }

    /**
     * Writes a debug log line and a "pref_changed" analytics event that carries the key and its
     * string value.
     */
    private void logPrefChange(final String key, final String value) {
        com.logging.core.Logger.d(key + " : " + value);
        Bundle bundle = new Bundle();
        bundle.putString("pref_key", key);
        bundle.putString("pref_value", value);
        analytics.logEvent("pref_changed", bundle);
    }

    @SuppressLint("NewApi")
    private void updateLockType(ListPreference listPreference, String value) {
        // The summary is taken from the current entries before they may be swapped below, so index
        // refers to the list shown when the value was picked.
        CharSequence[] entries = listPreference.getEntries();
        int index = listPreference.findIndexOfValue(value);
        listPreference.setSummary(entries[index]);

        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(getContext());
        // The SDK check comes first, so isHardwareDetected is only called on M or later. Below M,
        // or with no sensor, the entry and value arrays are replaced with the fingerprint-free
        // lists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !fingerprintManager.isHardwareDetected()) {
            // No hardware support
            listPreference.setEntries(R.array.lock_type_list_no_fingerprint);
            listPreference.setEntryValues(R.array.lock_type_list_value_no_fingerprint);
        }

        // Only the first lock type uses the pattern. For example, index 0 enables the pattern
        // change and visibility options, and index 1 disables both.
        if (index == 0) {
            findPreference(getString(R.string.pref_pattern_change_key)).setEnabled(true);
            findPreference(getString(R.string.pref_pattern_visible_key)).setEnabled(true);
        } else {
            findPreference(getString(R.string.pref_pattern_change_key)).setEnabled(false);
            findPreference(getString(R.string.pref_pattern_visible_key)).setEnabled(false);
        }
    }

    /**
     * Puts the selected entry text into the format string for the summary. The first entry (index
     * 0) disables the ignore-when-charging option, and any later entry enables it.
     */
    private void updateFreezeAfterTime(ListPreference listPreference, String value) {
        CharSequence[] entries = listPreference.getEntries();
        int index = listPreference.findIndexOfValue(value);
        String summary = String.format(getString(R.string.freeze_after_time_summary),
                entries[index]);
        listPreference.setSummary(summary);
        if (index == 0) {
            ignoreChargingPref.setEnabled(false);
        } else {
            ignoreChargingPref.setEnabled(true);
        }

    }

    /**
     * Runs from onStart and on each LicenceStatusEvent and sets the click listener again each
     * time. It hides the upgrade entry only when getNightMode returns true and never makes it
     * visible again here.
     */
    private void setupUpgradePref() {
        Preference upgradePref = findPreference(getString(R.string.pref_upgrade_pro_key));
        upgradePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UpgradeDialog.show(getFragmentManager());
                return true;
            }
        });
        if (AppPreferences.getNightMode(getContext())) {
            upgradePref.setVisible(false);
        }
    }

    private void setupIgnoreUnclearable() {
        final SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_ignore_unclearable_noti_app_key));
        boolean notificationListenerEnabled = CoreFunctions.isNotificationListenerEnabled(getActivity());
        // The summary resource is parsed as HTML so that its markup renders.
        switchPref.setSummary(Html.fromHtml(getString(R.string.pref_ignore_unclearable_noti_app_summary)));
        // Without notification-listener access the switch is forced off, and a click opens the
        // listener settings. Once access exists, the redirect is removed so the switch works
        // normally.
        if (!notificationListenerEnabled) {
            switchPref.setChecked(false);
            switchPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    CoreFunctions.openNotificationListenerSettings(getActivity());
                    return true;
                }
            });
        } else {
            switchPref.setOnPreferenceClickListener(null);
        }
    }

    private void setupIgnoreForeground() {
        final SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_ignore_foreground_app_key));
        // Hidden below Lollipop. On later versions it is forced off, with a click leading to
        // usage-access settings until access is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            switchPref.setVisible(false);
        } else if (!CoreFunctions.hasUsageStatsAccess(getActivity())) {
            switchPref.setChecked(false);
            switchPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    CoreFunctions.openUsageAccessSettings(getActivity());
                    return true;
                }
            });
        } else {
            switchPref.setOnPreferenceClickListener(null);
        }
    }


    private void setupFreezeWhenExit() {
        final SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_freeze_when_exit_key));

        // Stays forced off, with a click leading to accessibility settings, until the
        // accessibility service is enabled; the next onStart then removes the redirect.
        if (!CoreFunctions.isAccessibilityServiceEnabled(getActivity())) {
            switchPref.setChecked(false);
            switchPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    CoreFunctions.openAccessibilitySettings(getActivity());
                    return true;
                }
            });
        } else {
            switchPref.setOnPreferenceClickListener(null);
        }
    }
}
