/*
 * Routes a failure from the wrapped Single to the Maybe observer. If the outer completeCondition
 * accepts the error, it runs preComplete and completes; otherwise it forwards onError.
 */
package com.ebay.core.networking.rx

import io.reactivex.MaybeObserver
import io.reactivex.functions.Consumer

internal class CompletionConditionConsumer<T>(
    private val observer: MaybeObserver<in T>,
    private val outer: ConditionalCompleteObservable<T>
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        handleError(t)
    }

    fun handleError(e: Throwable) {
        if (outer.completeCondition(e)) {
            // preComplete runs before onComplete, so its effects are already in place when the
            // observer completes.
            outer.preComplete()
            observer.onComplete()
        } else {
            observer.onError(e)
        }
    }
}
