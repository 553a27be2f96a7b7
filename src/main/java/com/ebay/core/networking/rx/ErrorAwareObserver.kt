/*
 * Lets an observer report errors through ResponseCallback and dispose itself. ErrorDispatcher
 * converts any throwable with RetrofitException.fromThrowable and picks the callback to run.
 */
package com.ebay.core.networking.rx

import com.ebay.core.networking.RetrofitException
import io.reactivex.disposables.Disposable

/**
 * Observer that can dispatch Retrofit Exceptions
 */
interface ErrorAwareObserver : ResponseCallback, Disposable {

    object ErrorDispatcher {

        @JvmStatic
        fun dispatch(observer: ErrorAwareObserver, throwable: Throwable) {
            val e = RetrofitException.fromThrowable(throwable)
            val response = e.response
            // Only an HTTP-typed exception that carries a response reaches onHttpError. Network,
            // unexpected and response-less errors all go to onNetworkFailure.
            if (e.isHttpError && response != null) {
                observer.onHttpError(response)
            } else {
                observer.onNetworkFailure()
            }
            // Always dispose
            observer.dispose()
        }
    }
}
