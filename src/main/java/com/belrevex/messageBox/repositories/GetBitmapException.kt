package com.belrevex.messageBox.repositories

/**
 * Exception thrown when a bitmap cannot be generated from an Uri
 */
class GetBitmapException(
    cause: Throwable
) : Exception(cause)
