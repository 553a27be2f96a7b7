package com.ebay.app.p2pPayments.repositories

import com.nytimes.android.external.store3.base.impl.RealStoreBuilder
import io.reactivex.Maybe

/**
 * Keeps a list per key. The persister is held as MultimapCache so that single values can be
 * appended, replaced and searched.
 */
class ListStore<Value : Any, Key : Any>(
    private val updatablePersister: MultimapCache<Key, Value>,
    storeBuilder: () -> RealStoreBuilder<List<Value>, List<Value>, Key>
) : PersistentStore<List<Value>, Key>(updatablePersister, storeBuilder) {


    /**
     * Add a value for the given [key] to the store, and publish the result
     */
    fun saveValue(key: Key, value: Value) {
        // This writes only to the persister. Because the memory layer expires at once, the next
        // get sees the appended value.
        updatablePersister.append(key, value)
    }

    /**
     * Find the [oldValue] that was stored with the given [key],
     * replace it with [newValue] and publish the result
     */
    fun replaceValue(key: Key, oldValue: Value, newValue: Value) {
        updatablePersister.replace(key, oldValue, newValue)
    }

    /**
     * Observe the store for changes given the [keyPredicate]
     * and [valuePredicate], where the predicates return true
     * for the key and values you want to observe.
     */
    fun observeFiltered(
        keyPredicate: (Key) -> Boolean = { true },
        valuePredicate: (Value) -> Boolean
    ): Maybe<Pair<Key, Value>> = updatablePersister.findFirst(keyPredicate, valuePredicate)

}
