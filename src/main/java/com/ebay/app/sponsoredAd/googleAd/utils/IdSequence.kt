package com.ebay.app.sponsoredAd.googleAd.utils

/**
 * Hands out sequential ids spaced 20 apart, starting at 1
 */
object IdSequence {
    private var counter = 0

    /**
     * Yields 1, 21, 41 and so on. After release(), the next call returns the last id again.
     */
    fun nextId(): Int = counter++ * 20 + DEFAULT_ID

    fun release() {
        counter--
    }

    fun reset() {
        counter = 0
    }

    private const val DEFAULT_ID = 1
}
