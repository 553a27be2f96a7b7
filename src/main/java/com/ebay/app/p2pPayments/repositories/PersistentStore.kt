/*
 * Wraps a Store, built from the supplied builder with the given RelayingCache as its persister,
 * and forwards every Store method to it. Reads go through the inner store, which looks in memory,
 * then the persister, then the builder's fetcher. persist and observe go straight to the
 * persister, so writes and change subscriptions skip the fetcher. Clearing empties both the inner
 * store and the persister, so the next get fetches again.
 */
package com.ebay.app.p2pPayments.repositories

import com.nytimes.android.external.store3.base.impl.MemoryPolicy
import com.nytimes.android.external.store3.base.impl.RealStoreBuilder
import com.nytimes.android.external.store3.base.impl.Store
import com.nytimes.android.external.store.util.Result
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * A Store for observing and saving data
 *
 * @param updatablePersister A [Persister] which implements [RelayingCache] which allows subscription to changes
 *
 * @param storeBuilder Creates a StoreBuilder for data types [Value] and keys of type [Key], which
 * is the base for this store
 */
open class PersistentStore<Value : Any, Key : Any> (
        private val updatablePersister: RelayingCache<Key, Value>,
        storeBuilder: () -> RealStoreBuilder<Value, Value, Key>
) : Store<Value, Key> {

    /**
     * Entries expire one microsecond after being written, so the memory layer is nearly always
     * bypassed. Each get then reads the persister and sees changes made through persist.
     */
    private val internalStore: Store<Value, Key> = storeBuilder()
            .persister(updatablePersister)
            .memoryPolicy(MemoryPolicy.builder().setExpireAfterWrite(1).setExpireAfterTimeUnit(TimeUnit.MICROSECONDS).build())
            .open()

    fun persist(key: Key, value: Value) = updatablePersister.put(key, value)

    fun observe(key: Key) = updatablePersister.observe(key)

    override fun get(key: Key): Single<Value> = internalStore.get(key)

    override fun getWithResult(key: Key): Single<Result<Value>> = internalStore.getWithResult(key)

    override fun getRefreshing(key: Key): Observable<Value> = internalStore.getRefreshing(key)

    override fun fetch(key: Key): Single<Value> = internalStore.fetch(key)

    override fun fetchWithResult(key: Key): Single<Result<Value>> = internalStore.fetchWithResult(key)

    override fun stream(): Observable<Value> = internalStore.stream()

    override fun stream(key: Key): Observable<Value> = internalStore.stream(key)

    override fun clearMemory() = internalStore.clearMemory()

    override fun clearMemory(key: Key) = internalStore.clearMemory(key)

    override fun clear() {
        internalStore.clear()
        // Without this call, the next get would read the stale value back from the persister
        // instead of fetching.
        updatablePersister.clear()
    }

    override fun clear(key: Key) {
        internalStore.clear(key)
        updatablePersister.remove(key)
    }

}
