/*
 * Shows details for one app, passed in as a parcelled AppItem. These are whether it is running
 * (with a stop button), its data size, its memory use, and one switch for each activity, service,
 * receiver and provider it declares. Every value comes from CoreFunctions when the dialog is
 * built, and only the running state is refreshed after a stop. Flipping a switch changes the
 * component through CoreFunctions, saves an AppService row with the new state and notifies the
 * listener. Dismissal is forwarded to a separately set dismiss listener.
 */
package me.galnetra.android.freezer.support;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.core.CoreFunctions;
import me.galnetra.android.freezer.data.AppItem;
import me.galnetra.android.freezer.data.AppService;

/**
 * An app's running state (with stop), data size, memory use, and its components, each switched
 * on or off. A switch is recorded as an AppService row and reported to the listener.
 */
public class AppInfoDialog extends DialogFragment {
    private static final String KEY_APP_ITEM = "KEY_APP_ITEM";

    /**
     * Read back from the arguments in onCreateDialog, so it is null before the dialog is built;
     * showRunning depends on it.
     */
    private AppItem appItem;
    /**
     * Called after each component switch change with that component's package name.
     */
    private OnAppInfoChangedListener appInfoChangedListener;
    /**
     * Kept here because DialogFragment owns its dialog's dismiss callback; onDismiss forwards the
     * event to this listener.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public interface OnAppInfoChangedListener {
        void onAppInfoChanged(String packageName);
    }

    public static AppInfoDialog newInstance(AppItem appItem) {
        AppInfoDialog dialog = new AppInfoDialog();
        Bundle bundle = new Bundle();
        // Passing the item through the arguments lets it survive recreation of the fragment;
        // fields set through the setters, such as the listeners, do not.
        bundle.putParcelable(KEY_APP_ITEM, appItem);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setOnAppInfoChangedListener(OnAppInfoChangedListener listener) {
        appInfoChangedListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Nothing is forwarded when no dismiss listener has been set.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        appItem = getArguments().getParcelable(KEY_APP_ITEM);
        final String packageName = appItem.getPackageName();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_app_info, null);

        final TextView running = (TextView) view.findViewById(R.id.info_running);
        final View stop = view.findViewById(R.id.info_stop);
        // Runs once when the dialog is built and again after each stop, keeping the label and the
        // enabled state of the stop button in step.
        showRunning(running, stop);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreFunctions.stopApp(getContext(), packageName);
                showRunning(running, stop);
            }
        });
        ((TextView) view.findViewById(R.id.info_data_size)).setText(getString(R.string.data_size,
                Formatter.formatShortFileSize(getContext(), CoreFunctions.getAppDataSize(getContext(), packageName))));
        ((TextView) view.findViewById(R.id.info_memory)).setText(getString(R.string.memory_usage,
                Formatter.formatShortFileSize(getContext(), CoreFunctions.getAppMemoryUsage(getContext(), packageName))));

        ViewGroup components = (ViewGroup) view.findViewById(R.id.info_components);
        try {
            // MATCH_DISABLED_COMPONENTS includes components that are already switched off, so they
            // still get a switch and can be turned back on.
            PackageInfo info = getContext().getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                            | PackageManager.GET_PROVIDERS | PackageManager.MATCH_DISABLED_COMPONENTS);
            // The switches are added in the order activities, services, receivers, providers, one
            // per component.
            addComponents(components, info.activities);
            addComponents(components, info.services);
            addComponents(components, info.receivers);
            addComponents(components, info.providers);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the dialog still opens with the other fields filled
            // in but with no switches.
            e.printStackTrace();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(appItem.getLabel())
                .setView(view)
                .create();
    }

    private void showRunning(TextView running, View stop) {
        boolean isRunning = CoreFunctions.isAppRunning(getContext(), appItem.getPackageName());
        running.setText(isRunning ? R.string.app_running : R.string.app_not_running);
        stop.setEnabled(isRunning);
    }

    /**
     * The package manager leaves an array null when the package declares none of that kind of
     * component; in that case nothing is added.
     */
    private void addComponents(ViewGroup parent, ComponentInfo[] infos) {
        if (infos == null) {
            return;
        }
        for (final ComponentInfo info : infos) {
            SwitchCompat componentSwitch = new SwitchCompat(getActivity());
            // Only the part after the last dot is shown, so com.example.SyncService becomes
            // SyncService. A name with no dot is shown whole, because lastIndexOf gives -1.
            componentSwitch.setText(info.name.substring(info.name.lastIndexOf('.') + 1));
            // The initial state is set before the listener is attached, so setting it fires no
            // change.
            componentSwitch.setChecked(CoreFunctions.isComponentEnabled(getContext(), info.packageName, info.name));
            componentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The component is changed first, and then its new state is recorded as an
                    // AppService row keyed by package and class name.
                    CoreFunctions.setComponentEnabled(getContext(), info.packageName, info.name, isChecked);
                    AppService service = new AppService();
                    service.setPackageId(info.packageName);
                    service.setClassName(info.name);
                    service.setState(isChecked);
                    service.save();
                    // One call per toggle, so flipping three switches sends three calls.
                    appInfoChangedListener.onAppInfoChanged(info.packageName);
                }
            });
            parent.addView(componentSwitch);
        }
    }
}
