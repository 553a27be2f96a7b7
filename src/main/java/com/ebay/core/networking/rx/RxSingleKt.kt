package com.ebay.core.networking.rx

import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Converts this Single into a Maybe that calls 'preComplete' and completes instead of failing
 * when 'completeCondition' accepts the error.
 */
fun <T> Single<T>.toMaybe(completeCondition: (Throwable) -> Boolean, preComplete: () -> Unit): Maybe<T> =
    ConditionalCompleteObservable(this, completeCondition, preComplete)
