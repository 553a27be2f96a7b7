/*
 * Adapts a supplier lambda into an ItemsLoader; the default emits an empty list immediately, and
 * each loadItems call invokes it again.
 */
package com.belrevex.messageBox

import com.belrevex.messageBox.models.TimedMessage
import io.reactivex.Single

class ItemsLoaderFactory {
    val itemsSupplier: () -> Single<List<TimedMessage>> = { Single.just(mutableListOf()) }

    fun createLoader(): ItemsLoader = object : ItemsLoader {
        override fun loadItems() = itemsSupplier()
    }
}
