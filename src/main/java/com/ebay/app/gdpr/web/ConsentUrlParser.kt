/*
 * Recognises the consent redirect URL by the scheme and host in the GDPR config, then reads its
 * query parameters into a GdprConsentData.
 */
package com.ebay.app.gdpr.web

import android.net.Uri
import com.ebay.app.common.config.AppConfig
import com.ebay.app.gdpr.config.GdprConfig
import com.ebay.app.gdpr.model.GdprConsentData

class ConsentUrlParser(private val gdprConfig: GdprConfig = AppConfig.instanceOf().gdprConfig) {

    fun matchesConfig(urlString: String): Boolean {
        val parsedUri = Uri.parse(urlString)
        return parsedUri.scheme == gdprConfig.secondText && parsedUri.host == gdprConfig.redirectUrl
    }

    /**
     * Throws if consentString or vendorListVersion is missing or the version is not a number;
     * missing flags default to false.
     */
    fun parseConsent(urlString: String): GdprConsentData {
        val parsedUri = Uri.parse(urlString)
        return GdprConsentData(
            parsedUri.getQueryParameter("consentString")!!,
            parsedUri.getQueryParameter("vendorListVersion")!!.toLong(),
            parsedUri.getQueryParameter("personalisedGoogleAds")?.toBoolean() ?: false,
            parsedUri.getQueryParameter("isConsentedToEverything")?.toBoolean() ?: false
        )
    }
}
