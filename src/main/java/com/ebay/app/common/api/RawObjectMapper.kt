package com.ebay.app.common.api

/** A [Mapper] that returns the raw object itself, or a new instance of [clazz] when it is null. */
internal class RawObjectMapper<T : Any>(private val clazz: Class<T>) : Mapper<T, T> {
    /**
     * A null raw yields a fresh instance; newInstance throws when there is no accessible no-arg
     * constructor.
     */
    override fun mapFromRaw(raw: T?): T = raw ?: clazz.newInstance()
}
