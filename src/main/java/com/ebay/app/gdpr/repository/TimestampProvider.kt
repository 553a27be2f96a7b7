/*
 * Abstracts the clock so the repository's timestamp writes and expiry check can use another time
 * source.
 */
package com.ebay.app.gdpr.repository

interface TimestampProvider {
    fun getCurrentTimeMillis() : Long
}
