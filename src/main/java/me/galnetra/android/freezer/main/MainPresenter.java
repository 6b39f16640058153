/*
 * Loads the managed apps off the main thread and passes them to MainFragment.showApps, using a
 * loading flag so that refreshApps skips a load while one is in flight. The constructor wires
 * itself into the fragment, so it must run before the fragment's view is created. Subscriptions
 * are collected so that release can cancel them all together.
 */
package me.galnetra.android.freezer.main;

import com.logging.core.Logger;

import java.util.List;

import me.galnetra.android.freezer.data.AppItem;
import me.galnetra.android.freezer.data.PackagesDataSource;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the managed apps for the main list. A load already running is not started again.
 */
public class MainPresenter {
    private final MainFragment view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set before subscribing and cleared in onCompleted or onError, both of which are delivered on
     * the main thread.
     */
    private boolean loading;

    public MainPresenter(MainFragment view) {
        this.view = view;
        view.setPresenter(this);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void refreshApps() {
        if (loading) {
            return;
        }
        loading = true;
        subscriptions.add(PackagesDataSource.getInstance().loadFrozenApps()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AppItem>>() {
                    @Override
                    public void onCompleted() {
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "Loading the apps failed");
                        loading = false;
                    }

                    @Override
                    public void onNext(List<AppItem> apps) {
                        view.showApps(apps);
                    }
                }));
    }

    public void reload() {
        // Clearing the flag first makes reload start a new load even while one is still running,
        // which refreshApps alone would skip.
        setLoading(false);
        refreshApps();
    }

    public void onFreezeAllFinished() {
        reload();
    }

    public void release() {
        // Once the composite is unsubscribed, it cancels anything added later straight away, so
        // call this only when the presenter is finished.
        subscriptions.unsubscribe();
    }
}
