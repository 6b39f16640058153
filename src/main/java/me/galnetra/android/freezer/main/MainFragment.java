/*
 * Shows the apps that MainPresenter loads in a RecyclerView and drives the app's main actions. The
 * presenter is injected through setPresenter and delivers its results to showApps. showApps
 * flattens them into one mixed row list of section-letter strings and AppItem objects, which
 * AppListAdapter renders. A tap launches an app and a long press opens a context menu dialog. The
 * menu freezes all apps, adds apps through a multi-choice picker, reveals hidden apps after a
 * pattern check, locks the screen or opens settings. Showing hidden apps, launching an app, an
 * uninstall and closing the context menu each end in presenter.reload().
 */
package me.galnetra.android.freezer.main;

import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

import me.galnetra.android.freezer.BaseActivity;
import me.galnetra.android.freezer.MyDeviceAdminReceiver;
import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.core.AppState;
import me.galnetra.android.freezer.core.CoreFunctions;
import me.galnetra.android.freezer.core.CoreService;
import me.galnetra.android.freezer.data.AppItem;
import me.galnetra.android.freezer.data.PackagesDataSource;
import me.galnetra.android.freezer.pattern.PatternLock;
import me.galnetra.android.freezer.settings.SettingsActivity;
import me.galnetra.android.freezer.support.AppIconLoader;
import me.galnetra.android.freezer.util.AppPreferences;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The list of managed apps, with letter sections when the list-section setting is on, and the
 * main menu.
 */
public class MainFragment extends Fragment implements MainCallbacks.OnUninstallListener {
    /**
     * Set by MainPresenter's constructor through setPresenter. It must be in place before
     * onViewCreated, which calls refreshApps on it.
     */
    private MainPresenter presenter;
    /**
     * Created once with the fragment and kept across view recreations; onCreateView attaches this
     * same adapter to each new RecyclerView.
     */
    private final AppListAdapter adapter = new AppListAdapter();

    public static MainFragment newInstance(Context context) {
        return new MainFragment();
    }

    public MainPresenter getPresenter() {
        return presenter;
    }

    /**
     * Package-private, so only code in this package, such as MainPresenter, can wire itself in.
     */
    void setPresenter(MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked and the main menu does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is itself the RecyclerView, so the inflated view is cast directly and
        // returned as the fragment's whole view.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_main, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists, because its results go to showApps, which
        // fills the adapter.
        presenter.refreshApps();
    }

    void showApps(List<AppItem> apps) {
        // The setting is read on every call, so turning sections on or off takes effect at the
        // next reload.
        boolean sections = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getString(R.string.pref_main_list_section_key), false);
        List<Object> rows = new ArrayList<>();
        String letter = null;
        for (AppItem app : apps) {
            // A header is added whenever an app's letter differs from the previous app's; because
            // letter starts as null, the first app gets one too. For example, letters A, A, B, A
            // give the rows A, app, app, B, app, A, app, so the list is expected to arrive grouped
            // by letter.
            if (sections && !app.getSectionLetter().equals(letter)) {
                letter = app.getSectionLetter();
                rows.add(letter);
            }
            rows.add(app);
        }
        // The whole row list is swapped and the adapter fully refreshed, so no per-item change
        // animations run.
        adapter.rows = rows;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUninstall(String packageName) {
        // Called by the context menu dialog after an uninstall, so the removed app drops out of
        // the list.
        presenter.reload();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_freeze_all:
                CoreService.requestFreezeAllWithMode(getContext(), false);
                return true;
            case R.id.action_add_apps:
                addApps();
                return true;
            case R.id.action_show_hidden:
                ((BaseActivity) getActivity()).checkPattern(new PatternLock.PatternCallback() {
                    @Override
                    public void onResult(boolean result) {
                        // After a failed pattern or fingerprint nothing changes. On success the
                        // show-hidden flag is stored and the list is reloaded so the hidden apps
                        // appear.
                        if (result) {
                            AppPreferences.setShowHiddenApps(getContext(), true);
                            presenter.reload();
                        }
                    }
                });
                return true;
            case R.id.action_lock_screen:
                ComponentName admin = new ComponentName(getContext(), MyDeviceAdminReceiver.class);
                DevicePolicyManager dpm = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                // If this app is already a device admin, the lock is requested at once. Otherwise
                // the system screen for adding MyDeviceAdminReceiver as admin is opened, and no
                // lock is requested in that branch.
                if (dpm.isAdminActive(admin)) {
                    CoreService.requestLockScreen(getContext());
                } else {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
                    // Started on the hosting activity, so any result is delivered to the activity
                    // rather than to this fragment.
                    getActivity().startActivityForResult(intent, 1);
                }
                return true;
            case R.id.action_settings:
                SettingsActivity.start(getContext());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void addApps() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(R.string.loading_apps);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The progress dialog is shown before loading starts and is dismissed in onNext or in
        // onError.
        progressDialog.show();
        PackagesDataSource.getInstance().loadAllApps(new PackagesDataSource.ProgressListener() {
            @Override
            public void onProgress(int current, int max) {
                // Each progress report sets both the maximum and the current value; for example,
                // (12, 80) shows 12 of 80.
                progressDialog.setMax(max);
                progressDialog.setProgress(current);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AppItem>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "Loading all apps failed");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onNext(List<AppItem> apps) {
                        // Each emitted list closes the progress dialog and opens a picker for that
                        // list.
                        progressDialog.dismiss();
                        chooseApps(apps);
                    }
                });
    }

    /**
     * labels and chosen share their indexes with apps, so position i in the dialog refers to
     * apps.get(i).
     */
    private void chooseApps(final List<AppItem> apps) {
        String[] labels = new String[apps.size()];
        // Every entry starts unchecked; the array serves both as the dialog's initial state and as
        // the record of the user's ticks.
        final boolean[] chosen = new boolean[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).getLabel();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.add_apps_title)
                .setMultiChoiceItems(labels, chosen, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        chosen[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requests are sent only on OK, one requestAddPackage per ticked app; for
                        // example, ticking items 0 and 2 of three sends two requests. Cancel sends
                        // nothing.
                        for (int i = 0; i < chosen.length; i++) {
                            if (chosen[i]) {
                                CoreService.requestAddPackage(getContext(), apps.get(i).getPackageName());
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showContextMenu(AppItem app) {
        // Both the uninstall listener and the dismiss handler point back to this fragment, and a
        // reload runs on every dismissal, whether or not anything changed.
        ContextMenuDialog dialog = ContextMenuDialog.newInstance(app);
        dialog.setUninstallListener(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                presenter.reload();
            }
        });
        dialog.show(getFragmentManager(), "fragment_context_menu");
    }

    /**
     * Renders the mixed row list, where String rows are section headers and AppItem rows are apps.
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * directly.
     */
    private class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Object> rows = new ArrayList<>();

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A String means a header row; any other row is treated as an AppItem.
            return rows.get(position) instanceof String ? R.layout.item_section : R.layout.item_app;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract; it holds no
            // extra fields, so the child views are looked up again on each bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            // The header layout's root is itself the TextView that shows the letter.
            if (row instanceof String) {
                ((TextView) holder.itemView).setText((String) row);
                return;
            }
            final AppItem app = (AppItem) row;
            AppIconLoader.load((ImageView) holder.itemView.findViewById(R.id.app_icon), app);
            TextView label = (TextView) holder.itemView.findViewById(R.id.app_label);
            label.setText(app.getLabel());
            // The state is queried on every bind: a DISABLED app gets the disabled text colour,
            // and any other state gets the enabled colour.
            boolean frozen = CoreFunctions.getAppState(getContext(), app.getPackageName()) == AppState.DISABLED;
            label.setTextColor(ContextCompat.getColor(getContext(), frozen ? R.color.disabled_text : R.color.enabled_text));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CoreFunctions.launchAppAnimated(getContext(), app, view);
                    // Reloading after the launch makes every row query its app state again.
                    presenter.reload();
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showContextMenu(app);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }
}
