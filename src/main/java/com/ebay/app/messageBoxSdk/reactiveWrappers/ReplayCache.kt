package com.ebay.app.messageBoxSdk.reactiveWrappers

import io.reactivex.Observable
import java.util.concurrent.ConcurrentHashMap

class ReplayCache<K, V>(private val generator: (K) -> Observable<V>) {
    private val cache = ConcurrentHashMap<K, Observable<V>>()

    // Shares one replayed stream per key until that stream terminates
    fun get(key: K): Observable<V> {
        cache[key]?.let { return it }
        // Removing the key on termination makes the next get call the generator again.
        // autoConnect(0) starts the source without waiting for a subscriber.
        val result = generator.invoke(key).doOnTerminate { cache.remove(key) }
            .replay()
        cache[key] = result
        return result.autoConnect(0)
    }
}
