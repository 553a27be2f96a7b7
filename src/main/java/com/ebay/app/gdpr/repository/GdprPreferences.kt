package com.ebay.app.gdpr.repository

import io.reactivex.Observable

interface GdprPreferences {

    /**
     * Emits the epoch-millisecond time of the last consent write. The repository compares it
     * against a one-week limit.
     */
    fun observeVersionUpdateTimestamp(): Observable<Long>

    fun observeVendorListVersion(): Observable<Long>

    /**
     * Return true if the user has given Google personalised ads consent or false otherwise.
     */
    fun isPersonalizedGoogleAds(): Boolean

    fun setConsentString(value: String)

    fun setAcceptAll(value: Boolean)

    fun setVendorListVersion(version: Long)

    fun setPersonalizedGoogleAds(value: Boolean)

    fun setConsentedToEverything(value: Boolean)

    fun setVersionUpdateTimestamp(timestamp: Long)
}
