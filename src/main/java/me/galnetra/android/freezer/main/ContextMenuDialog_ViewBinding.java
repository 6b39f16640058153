/*
 * Connects a ContextMenuDialog to its inflated layout. The constructor looks up each required view
 * by id, assigns the dialog's view fields, and attaches click listeners that all call the dialog's
 * onActionClicked with the clicked view. Views used only for clicks are kept in private fields so
 * unbind can detach their listeners later. unbind reverses all of this and may be called once; a
 * second call throws.
 */
package me.galnetra.android.freezer.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.galnetra.android.freezer.R;

public class ContextMenuDialog_ViewBinding<T extends ContextMenuDialog> implements Unbinder {
  /**
   * The dialog being bound. It becomes null once unbind has run, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Held only so unbind can clear this view's click listener; the other view fields below serve
   * the same purpose.
   */
  private View runView;

  private View freezeUnfreezeView;

  private View uninstallView;

  private View appInfoView;

  private View storeView;

  private View removeView;

  private View hideView;

  private View advancedView;

  private View addShortcutView;

  public ContextMenuDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the quoted field if the id is missing
    // or the view has another type. A layout change that drops one of these ids therefore breaks
    // binding at once instead of leaving a null field.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.menu_icon, "field 'mIcon'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.menu_app_name, "field 'mName'", TextView.class);
    target.mPackage = Utils.findRequiredViewAsType(source, R.id.menu_app_package, "field 'mPackage'", TextView.class);
    // Three views both fill a dialog field and get a click listener, so the description string
    // names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.menu_action_run, "field 'mRun' and method 'onActionClicked'");
    target.mRun = view;
    runView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a double tap runs an action like
    // uninstall or freeze only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_action_freeze_unfreeze, "field 'mFreezeUnfreeze' and method 'onActionClicked'");
    target.mFreezeUnfreeze = view;
    freezeUnfreezeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_action_uninstall, "field 'mUninstall' and method 'onActionClicked'");
    target.mUninstall = view;
    uninstallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionClicked(clickedView);
      }
    });
    target.mFreezeTV = Utils.findRequiredViewAsType(source, R.id.text_freeze, "field 'mFreezeTV'", TextView.class);
    target.mHideTV = Utils.findRequiredViewAsType(source, R.id.text_hide, "field 'mHideTV'", TextView.class);
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.menu_app_version, "field 'mVersion'", TextView.class);
    // These five views have no matching field in the dialog and are only wired to the click
    // handler.
    view = Utils.findRequiredView(source, R.id.menu_action_app_info, "method 'onActionClicked'");
    appInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_action_store, "method 'onActionClicked'");
    storeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_action_remove, "method 'onActionClicked'");
    removeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_action_hide, "method 'onActionClicked'");
    hideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_action_advanced, "method 'onActionClicked'");
    advancedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_action_add_shortcut, "method 'onActionClicked'");
    addShortcutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a second unbind fails loudly
    // instead of touching null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the dialog drop its references to the view hierarchy.
    target.mIcon = null;
    target.mName = null;
    target.mPackage = null;
    target.mRun = null;
    target.mFreezeUnfreeze = null;
    target.mUninstall = null;
    target.mFreezeTV = null;
    target.mHideTV = null;
    target.mVersion = null;

    // Listeners are removed before the references are dropped, so the removed views no longer call
    // back into the dialog.
    runView.setOnClickListener(null);
    runView = null;
    freezeUnfreezeView.setOnClickListener(null);
    freezeUnfreezeView = null;
    uninstallView.setOnClickListener(null);
    uninstallView = null;
    appInfoView.setOnClickListener(null);
    appInfoView = null;
    storeView.setOnClickListener(null);
    storeView = null;
    removeView.setOnClickListener(null);
    removeView = null;
    hideView.setOnClickListener(null);
    hideView = null;
    advancedView.setOnClickListener(null);
    advancedView = null;
    addShortcutView.setOnClickListener(null);
    addShortcutView = null;

    this.target = null;
  }
}
