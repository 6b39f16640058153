/*
 * Shows a per-app action menu as a title-less dialog for one AppItem passed in through the
 * fragment arguments. newInstance packs the item into the arguments, onCreate reads it back, and
 * onCreateView fills in the icon, name, version, package and the freeze and hide labels from the
 * item and the live app state. Every action button leads to onActionClicked, which switches on the
 * clicked view id and usually dismisses the dialog afterwards. Hosts learn results only through
 * the two listeners, which must be set before an action or dismissal happens to have any effect.
 */
package me.galnetra.android.freezer.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.galnetra.android.freezer.R;
import me.galnetra.android.freezer.core.AppState;
import me.galnetra.android.freezer.core.CoreFunctions;
import me.galnetra.android.freezer.data.AppItem;
import me.galnetra.android.freezer.data.PackagesDataSource;
import me.galnetra.android.freezer.pattern.PatternActivity;
import me.galnetra.android.freezer.pattern.PatternLock;
import me.galnetra.android.freezer.util.AppPreferences;
import me.galnetra.android.freezer.settings.UpgradeDialog;
import me.galnetra.android.freezer.support.AppIconLoader;
import me.galnetra.android.freezer.support.AppInfoDialog;

public class ContextMenuDialog extends DialogFragment {
    @BindView(R.id.menu_icon)
    ImageView mIcon;
    @BindView(R.id.menu_app_name)
    TextView mName;
    @BindView(R.id.menu_app_package)
    TextView mPackage;
    @BindView(R.id.menu_action_run)
    View mRun;
    @BindView(R.id.menu_action_freeze_unfreeze)
    View mFreezeUnfreeze;
    @BindView(R.id.menu_action_uninstall)
    View mUninstall;
    @BindView(R.id.text_freeze)
    TextView mFreezeTV;
    @BindView(R.id.text_hide)
    TextView mHideTV;
    @BindView(R.id.menu_app_version)
    TextView mVersion;

    /**
     * Restored from the arguments in onCreate. It stays null when no arguments were given; the
     * views are then left unfilled and every click is ignored.
     */
    AppItem appItem;

    /**
     * Receives the package name after an uninstall request and, through the advanced dialog, after
     * app info changes.
     */
    private MainCallbacks.OnUninstallListener uninstallListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Stores the item in the arguments Bundle rather than a field, so the framework hands it back
     * in onCreate when the fragment is recreated.
     */
    public static ContextMenuDialog newInstance(AppItem appItem) {
        ContextMenuDialog contextMenuDialog = new ContextMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_APP_ITEM, appItem);
        contextMenuDialog.setArguments(bundle);
        return contextMenuDialog;
    }

    private static final String KEY_APP_ITEM = "KEY_APP_ITEM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            appItem = bundle.getParcelable(KEY_APP_ITEM);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature is requested here, before the dialog's content is set, because
        // Window.requestFeature is only accepted before content is added.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base class finishes its own dismissal handling first, then the same dialog is
        // forwarded to the host's listener if one was set.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_context_menu, container, false);
        ButterKnife.bind(this, view);

        if (appItem != null) {
            AppIconLoader.load(mIcon, appItem);
            mName.setText(appItem.getLabel());
            // PackageInfo is fetched once and cached on the item. If the package is not found, the
            // stack trace is printed and the version text simply stays empty.
            if (appItem.getPackageInfo() == null) {
                try {
                    PackageInfo info = getContext().getPackageManager().getPackageInfo(appItem.getPackageName(), PackageManager.GET_META_DATA);
                    appItem.setPackageInfo(info);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (appItem.getPackageInfo() != null) {
                mVersion.setText(appItem.getPackageInfo().versionName);
            }
            mPackage.setText(appItem.getPackageName());
            // The label reflects the live state from CoreFunctions, not a stored flag. A DISABLED
            // app offers "unfreeze" and gets the disabled text colour; any other state offers
            // "freeze".
            if (CoreFunctions.getAppState(getContext(), appItem.getPackageName()) == AppState.DISABLED) {
                mFreezeTV.setText(R.string.unfreeze);
                mName.setTextColor(ContextCompat.getColor(getContext(), R.color.disabled_text));
            } else {
                mFreezeTV.setText(R.string.freeze);
                mName.setTextColor(ContextCompat.getColor(getContext(), R.color.enabled_text));
            }

            // A hide value of 0 means the app is not hidden. Its label then depends on
            // AppPreferences.getNightMode: the plain hide text when true, the premium variant when
            // false.
            if (appItem.getHide() == 0) {
                if (AppPreferences.getNightMode(getContext())) {
                    mHideTV.setText(R.string.hide);
                } else {
                    mHideTV.setText(R.string.hide_premium);
                }
            } else {
                mHideTV.setText(R.string.dont_hide);
            }
        }
        return view;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setUninstallListener(MainCallbacks.OnUninstallListener listener) {
        uninstallListener = listener;
    }

    @OnClick({R.id.menu_action_uninstall, R.id.menu_action_remove, R.id.menu_action_app_info, R.id.menu_action_run, R.id.menu_action_freeze_unfreeze, R.id.menu_action_hide, R.id.menu_action_store, R.id.menu_action_advanced, R.id.menu_action_add_shortcut})
    void onActionClicked(View view) {
        // With no item there is nothing to act on, so every button does nothing.
        if (appItem == null) return;
        switch (view.getId()) {
            case R.id.menu_action_uninstall:
                // The listener is told about the uninstall right after the request is started,
                // without waiting for its outcome.
                CoreFunctions.uninstallApp(getActivity(), appItem);
                if (uninstallListener != null) {
                    uninstallListener.onUninstall(appItem.getPackageName());
                }
                this.dismiss();
                break;
            case R.id.menu_action_store:
                CoreFunctions.openInMarket(getContext(), appItem.getPackageName());
                this.dismiss();
                break;
            case R.id.menu_action_run:
                // The run button view itself is handed to the launch call along with the item.
                CoreFunctions.launchAppAnimated(getContext(), appItem, mRun);
                this.dismiss();
                break;
            case R.id.menu_action_freeze_unfreeze:
                // The state is read again at click time rather than trusted from the label, so the
                // action matches the app's current state even if it changed after the dialog
                // opened.
                if (CoreFunctions.getAppState(getContext(), appItem.getPackageName()) == AppState.DISABLED) {
                    // Success is judged by the state the call returns: unfreeze must yield ENABLED
                    // and freeze must yield DISABLED, and anything else shows the failure toast.
                    // The dialog is dismissed below in both outcomes.
                    if (appItem.unfreeze(getContext()) == AppState.ENABLED) {
                        String template = getString(R.string.unfreeze_success);
                        String message = String.format(template, appItem.getLabel());
                        Toast.makeText(getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        // After a successful change, the data source is asked to drop the entry if
                        // the package turns out to be uninstalled.
                        PackagesDataSource.getInstance().deleteIfUninstalled(appItem.getPackageName());
                        mFreezeTV.setText(R.string.freeze);
                    } else {
                        Toast.makeText(getContext().getApplicationContext(), R.string.unfreeze_failed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (appItem.freeze(getContext()) == AppState.DISABLED) {
                        String template = getString(R.string.freeze_success);
                        String message = String.format(template, appItem.getLabel());
                        Toast.makeText(getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        PackagesDataSource.getInstance().deleteIfUninstalled(appItem.getPackageName());
                        mFreezeTV.setText(R.string.unfreeze);
                    } else {
                        Toast.makeText(getContext().getApplicationContext(), R.string.freeze_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                this.dismiss();
                break;
            case R.id.menu_action_app_info:
                // Unlike the other actions, this one leaves the menu open.
                CoreFunctions.openAppSettings(getContext(), appItem.getPackageName());
                break;
            case R.id.menu_action_add_shortcut:
                addShortcut();
                this.dismiss();
                break;
            case R.id.menu_action_hide:
                // Hiding (value 0) is gated; unhiding is not. With night mode off, the upgrade
                // dialog is shown and nothing changes. With night mode on and no pattern set, the
                // user is asked to set one and nothing changes. Only with night mode on and a
                // pattern set does control fall through to the toggle.
                if (appItem.getHide() == 0) {
                    if (AppPreferences.getNightMode(getContext())) {
                        if (!PatternLock.isPatternSet(getContext())) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.pattern_need)
                                    .setMessage(R.string.pattern_need_message)
                                    .setPositiveButton(R.string.set_now, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Both buttons close the prompt and this menu; only
                                            // the positive one opens the pattern screen first.
                                            PatternActivity.start(getContext());
                                            dialog.cancel();
                                            ContextMenuDialog.this.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            ContextMenuDialog.this.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();

                            return;
                        }

                    } else {
                        // This menu is dismissed before the upgrade dialog is shown through the
                        // same fragment manager.
                        this.dismiss();
                        UpgradeDialog.show(getFragmentManager());
                        return;
                    }
                }


                // Flips between 0 and 1, so 0 becomes 1 and 1 becomes 0; save then persists the
                // new value.
                appItem.setHide(1 - appItem.getHide());
                appItem.save();

                this.dismiss();
                break;
            case R.id.menu_action_advanced:
                FragmentManager fragmentManager = getFragmentManager();
                AppInfoDialog infoDialog = AppInfoDialog.newInstance(appItem);
                // Changes reported by the info dialog are passed on through the uninstall
                // listener, so the host handles them the same way as an uninstall.
                infoDialog.setOnAppInfoChangedListener(new AppInfoDialog.OnAppInfoChangedListener() {
                    @Override
                    public void onAppInfoChanged(String packageName) {
                        uninstallListener.onUninstall(packageName);
                    }
                });
                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                infoDialog.show(fragmentManager, "fragment_app_info");
                // dismissAllowingStateLoss closes the menu even if the host's state has already
                // been saved, where plain dismiss would throw.
                this.dismissAllowingStateLoss();
                break;
            case R.id.menu_action_remove:
                // Unfreezes without checking the returned state, then resets the item to NORMAL
                // and persists it.
                appItem.unfreeze(getContext());
                appItem.setState(AppItem.AppState.NORMAL);
                appItem.save();
                this.dismiss();
                break;
            default:
                break;
        }
    }

    private void addShortcut() {
        CoreFunctions.addAppShortcut(getContext().getApplicationContext(), appItem);
    }
}
