/*
 * Caches one replayed Observable per key, built from the generator, so concurrent callers share a
 * single generation until it terminates.
 */
package com.ebay.app.messageBoxSdk.reactiveWrappers

import io.reactivex.Observable
import io.reactivex.observables.ConnectableObservable
import java.util.concurrent.ConcurrentHashMap

class ReplayCache<K, V>(private val generator: (K) -> Observable<V>) {
    private val cache = ConcurrentHashMap<K, Observable<V>>()

    // Shares one replayed stream per key until that stream terminates
    fun get(key: K): Observable<V> {
        cache[key]?.let { return it }
        lateinit var result: ConnectableObservable<V>
        // remove(key, result) drops only this stream's entry, so a later get regenerates.
        result = Observable.defer { generator.invoke(key) }.doOnTerminate { cache.remove(key, result) }
            .replay()
        cache.putIfAbsent(key, result)?.let { return it }
        return result.autoConnect(0)
    }
}
