package com.belrevex.messageBox.meetme.hub

/**
 * Mutable holder that pairs an address with a timestamp. Both fields start at their defaults.
 */
class SavedState() {

    var address: String = ""
    var timestamp: Long = 0L

}
