/*
 * Keeps a list of values per key on top of RelayingCache. Every change rewrites the whole list
 * through put, so observers of that key get a Put carrying the full new list. findFirst searches a
 * copy of the map, so writes made while it runs do not affect the result.
 */
package com.ebay.app.p2pPayments.repositories

import io.reactivex.Maybe

class MultimapCache<Key : Any, Value : Any> : RelayingCache<Key, List<Value>>() {

    fun append(key: Key, value: Value) {
        // get also emits an update for the key; a missing key starts from an empty list, so
        // appending v to a key with nothing stored gives [v].
        val existing = get(key)
        put(key, (existing.orEmpty()) + value)
    }

    fun replace(key: Key, oldValue: Value, newValue: Value) {
        // A missing key is left untouched; every equal element is replaced, so [x, y, x] with x
        // replaced by z gives [z, y, z].
        val existing = get(key) ?: return
        put(key, existing.map { if (it == oldValue) newValue else it })
    }

    fun findFirst(keyPredicate: (Key) -> Boolean, valuePredicate: (Value) -> Boolean): Maybe<Pair<Key, Value>> {
        return readSnapshot { cache ->
            val matchingRows = cache.filter { keyPredicate.invoke(it.key) }
            val matchingValues = matchingRows.flatMap { it.flattenEntry() }
            // The first match follows the copied map's iteration order, which comes from the hash
            // map rather than from insertion order.
            val okValue = matchingValues.find { valuePredicate.invoke(it.second) }
            okValue?.let { Maybe.just(it) } ?: Maybe.empty<Pair<Key, Value>>()
        }
    }

    private fun Map.Entry<Key, List<Value>>.flattenEntry(): List<Pair<Key, Value>> {
        return this.value.map { key to it }
    }
}
