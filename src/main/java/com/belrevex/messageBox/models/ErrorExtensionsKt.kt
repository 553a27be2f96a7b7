/*
 * Wraps any Throwable with an ErrorWhile context into a MessageBoxError.
 */
package com.belrevex.messageBox.models

internal fun <A : Throwable, B : ErrorWhile> A.toConversationError(that: B): MessageBoxError =
        MessageBoxError(this, that)
