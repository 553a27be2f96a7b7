package com.ebay.app.sponsoredAd.insertion

/**
 * Keeps track of the ad position to assign.
 */
object AdPositionCounter {

    /**
     * Starts at 1, and reset() returns it to 1.
     */
    private var position: Int = 1

    fun reset() {
        position = 1
    }

}
