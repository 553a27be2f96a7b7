/*
 * Passes the Single's success value straight to the Maybe observer's onSuccess.
 */
package com.ebay.core.networking.rx

import io.reactivex.MaybeObserver
import io.reactivex.functions.Consumer

internal class SuccessConsumer<T>(private val observer: MaybeObserver<in T>) : Consumer<T> {
    override fun accept(t: T) {
        observer.onSuccess(t)
    }
}
