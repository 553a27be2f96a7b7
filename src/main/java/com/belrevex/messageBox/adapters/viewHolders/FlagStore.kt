package com.belrevex.messageBox.adapters.viewHolders

/**
 * Boolean flags stored by string key. Callers pass the value to use when a key has none.
 */
interface FlagStore {
    fun putFlag(key: String, value: Boolean)
    fun getFlag(key: String, default: Boolean): Boolean
}
