/*
 * Unchecked exception for failures refreshing an Ecg OAuth token, optional cause.
 */
package com.ebay.app.userAccount

class EcgOauthTokenRefreshException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
