/*
 * A Completable observer that runs the subclass completion hook and then disposes itself. Errors
 * go to ErrorDispatcher, which reports them and disposes.
 */
package com.ebay.core.networking.rx

import io.reactivex.observers.DisposableCompletableObserver

abstract class CompletableCallback : DisposableCompletableObserver(), ErrorAwareObserver {

    final override fun onComplete() {
        handleComplete()
        dispose()
    }

    protected abstract fun handleComplete()

    final override fun onError(throwable: Throwable) {
        ErrorAwareObserver.ErrorDispatcher.dispatch(this, throwable)
    }
}
