/*
 * Unchecked exception for failures saving an Ecg OAuth response, optional cause.
 */
package com.ebay.app.userAccount

class EcgOauthResponseSaveException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
