package com.ebay.app.common.anko

import com.ebay.app.common.analytics.CrashReportingTracker
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Logs a throwable to our crash reporting instance. This extension function is
 * especially helpful for RX subscriptions that ignore exceptions thrown while
 * processing a stream.
 */
fun Throwable.logError() {
    // Only reports. The throwable is not rethrown, so a stream error ends at this log.
    logErrorToAnalytics(this)
}

/**
 * subscribeWithNext sends every onError here; without an error handler RxJava would raise
 * OnErrorNotImplementedException.
 */
private fun logErrorToAnalytics(error: Throwable) {
    CrashReportingTracker.logException(error)
}

/**
 * Subscribes to the Observable object but only accepts/errors so that
 * throwing exceptions in the subscriber lambdas are an obsolete task. The
 * consumer of this event can simply focus on processing the event itself.
 */
fun <T : Any> Observable<T>.subscribeWithNext(onNext: (T) -> Unit): Disposable = subscribe({ onNext(it) }, { it.logError() })

/**
 * Subscribes to the Single object but only accepts/errors so that
 * throwing exceptions in the subscriber lambdas are an obsolete task. The
 * consumer of this event can simply focus on processing the event itself.
 */
fun <T : Any> Single<T>.subscribeWithNext(onNext: (T) -> Unit): Disposable = subscribe({ onNext(it) }, { it.logError() })

/**
 * Subscribes on this Single such that all work in this stream executes on an IO thread
 */
fun <T : Any> Single<T>.subscribeOnIo() = subscribeOn(Schedulers.io())

/**
 * Observes on this Observable on the main thread.
 */
fun <T : Any> Observable<T>.observeOnMain() = observeOn(AndroidSchedulers.mainThread())
