/*
 * Adapts a Single into a Maybe. Success is passed on as onSuccess, and each error becomes either
 * completion or onError, as the two consumers decide.
 */
package com.ebay.core.networking.rx

import io.reactivex.Maybe
import io.reactivex.MaybeObserver
import io.reactivex.Single

class ConditionalCompleteObservable<T>(
    private val source: Single<T>,
    internal val completeCondition: (Throwable) -> Boolean,
    internal val preComplete: () -> Unit
) : Maybe<T>() {

    override fun subscribeActual(observer: MaybeObserver<in T>?) {
        // A null observer is ignored, and the source is never subscribed.
        if (observer != null) {
            // doOnSubscribe hands the upstream Disposable to the observer, so it gets onSubscribe
            // before any terminal signal and can dispose the source.
            source.doOnSubscribe { observer.onSubscribe(it) }.subscribe(
                SuccessConsumer(observer),
                CompletionConditionConsumer(observer, this)
            )
        }
    }
}
