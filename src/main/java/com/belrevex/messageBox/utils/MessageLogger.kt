package com.belrevex.messageBox.utils

/**
 * Messages are dropped whatever tag is given.
 */
class MessageLogger(private val tag: String) {

    // Logging is disabled; messages are discarded.
    fun log(message: String) {
    }
}
