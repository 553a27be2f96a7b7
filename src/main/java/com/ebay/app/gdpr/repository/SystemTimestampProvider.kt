/*
 * Supplies wall-clock milliseconds from the system clock, the repository's default time source.
 */
package com.ebay.app.gdpr.repository

class SystemTimestampProvider : TimestampProvider {

    override fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }
}
