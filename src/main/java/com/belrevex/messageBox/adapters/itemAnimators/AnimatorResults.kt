package com.belrevex.messageBox.adapters.itemAnimators

/**
 * Runs [action] and gives back the receiver, so an animator callback can state its result and
 * the work it does in one expression.
 */
internal inline fun <T> T.andJustDo(action: () -> Unit): T {
    action()
    return this
}
