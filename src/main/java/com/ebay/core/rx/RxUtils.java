package com.ebay.core.rx;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs network work on the IO scheduler and delivers its result on the main thread.
 */
public final class RxUtils {

    private RxUtils() {
    }

    public static <T> Single<T> subscribeOnIoObserveOnMain(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Completable subscribeOnIoObserveOnMain(Completable completable) {
        return completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
