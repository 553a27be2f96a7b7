/*
 * Unchecked exception for failures initializing the Ecg shared content ID.
 */
package com.ebay.app.userAccount

class EcgSharedContentIdInitializationException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
