/*
 * In-memory key-value store that serves as a Store Persister and RecordProvider and relays each
 * change through a PublishRelay. Values live in a ConcurrentHashMap. Put, remove and even get push
 * a CacheUpdate, and an observer sees only updates emitted after it subscribes. Record state
 * defaults to FRESH when a value is present and MISSING otherwise, and the constructor lambda can
 * replace that rule.
 */
package com.ebay.app.p2pPayments.repositories

import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.nytimes.android.external.store3.base.Persister
import com.nytimes.android.external.store3.base.RecordProvider
import com.nytimes.android.external.store3.base.RecordState
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap

open class RelayingCache<Key : Any, Value : Any>(private val recordState: RelayingCache<Key, Value>.(Key) -> RecordState
        = { if (get(it) != null) RecordState.FRESH else RecordState.MISSING })
    : Persister<Value, Key>, RecordProvider<Key> {

    private val cache = ConcurrentHashMap<Key, Value>()
    private val updates: Relay<CacheUpdate<Key, Value>> = PublishRelay.create()

    override fun getRecordState(key: Key): RecordState {
        return recordState.invoke(this, key)
    }

    fun clear() {
        // Copies the keys first so each removal goes through remove and emits its own Remove
        // update.
        cache.keys.toList().forEach { remove(it) }
    }

    fun remove(key: Key) {
        cache.remove(key)
        updates.accept(CacheUpdate.Remove(key))
    }

    fun put(key: Key, newValue: Value) {
        cache[key] = newValue
        updates.accept(CacheUpdate.Put(key = key, putValue = newValue))
    }

    fun get(key: Key): Value? {
        val value = cache[key]
        // Every read broadcasts: a missing value emits Remove and a present one re-emits Put with
        // the stored value.
        if (value == null)
            updates.accept(CacheUpdate.Remove(key))
        else
            updates.accept(CacheUpdate.Put(key = key, putValue = value))
        return value
    }

    /**
     * The puts and removals of one key, from now on.
     */
    fun observe(key: Key): Observable<CacheUpdate<Key, Value>> = updates.filter { it.key == key }

    override fun read(key: Key): Maybe<Value> {
        val value = get(key)
        // Built on get, so every Store read emits an update as well.
        return if (value != null) Maybe.just(value) else Maybe.empty()
    }

    override fun write(key: Key, value: Value): Single<Boolean> {
        // Reports true unconditionally once the put has been made.
        put(key, value)
        return Single.just(true)
    }

    protected fun <T> readSnapshot(block: (Map<Key, Value>) -> T): T {
        // Copies the map so block sees a fixed snapshot while other threads keep writing.
        val copy = cache.toMap()
        return block.invoke(copy)
    }

    // value is null for Remove and equals putValue for Put.
    sealed class CacheUpdate<out Key, out Value>(val key: Key, val value: Value? = null) {
        class Put<Key, Value>(key: Key, val putValue: Value) : CacheUpdate<Key, Value>(key = key, value = putValue)
        class Remove<Key, Value>(key: Key) : CacheUpdate<Key, Value>(key)
    }
}
