/*
 * A consent string with its vendor list version; both flags default to true.
 */
package com.ebay.app.gdpr.model

data class GdprConsentData(
        val consentString: String,
        val vendorListVersion: Long,
        val personalisedGoogleAds: Boolean = true,
        val isConsentedToEverything: Boolean = true
)
