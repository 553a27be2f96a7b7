/*
 * Unchecked exception for failures deleting an Ecg OAuth response, optional cause.
 */
package com.ebay.app.userAccount

class EcgOauthResponseDeleteException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
