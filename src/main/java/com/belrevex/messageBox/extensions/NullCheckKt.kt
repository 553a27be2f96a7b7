package com.belrevex.messageBox.extensions

/**
 * No-op extension that evaluates to [Unit] for any receiver.
 */
fun Any.checkReceiver() = Unit
