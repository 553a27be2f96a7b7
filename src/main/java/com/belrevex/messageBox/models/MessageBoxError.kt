/*
 * Pairs a throwable with the ErrorWhile value recorded alongside it.
 */
package com.belrevex.messageBox.models

data class MessageBoxError(val throwable: Throwable, val errorWhile: ErrorWhile)
