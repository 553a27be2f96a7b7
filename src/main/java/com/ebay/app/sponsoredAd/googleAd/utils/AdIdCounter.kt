/*
 * Shared counter that hands out sequential ad IDs from 1, and can be stepped back or reset.
 */
package com.ebay.app.sponsoredAd.googleAd.utils

/**
 * Provides unique IDs for ads.
 */
object AdIdCounter {
    private var counter = 1

    fun nextId(): Int {
        return counter++
    }

    fun release() {
        counter--
    }

    fun reset() {
        counter = 1
    }
}
