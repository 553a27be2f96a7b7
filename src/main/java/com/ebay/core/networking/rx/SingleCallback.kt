/*
 * A Single observer that runs the subclass success hook and then disposes. Errors go to
 * ErrorDispatcher, which reports them and disposes.
 */
package com.ebay.core.networking.rx

import io.reactivex.observers.DisposableSingleObserver

abstract class SingleCallback<T> : DisposableSingleObserver<T>(), ErrorAwareObserver {

    final override fun onSuccess(t: T) {
        handleSuccess(t)
        dispose()
    }

    protected abstract fun handleSuccess(t: T)

    final override fun onError(throwable: Throwable) {
        ErrorAwareObserver.ErrorDispatcher.dispatch(this, throwable)
    }
}
