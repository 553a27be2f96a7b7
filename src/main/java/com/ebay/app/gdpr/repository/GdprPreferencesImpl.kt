/*
 * Persists GDPR consent fields in a private SharedPreferences file. Each field is wrapped in an
 * RxPreference with a key and a default. The version-update timestamp and the vendor list version
 * can also be observed as streams; the personalised-ads flag can be read directly; every other
 * field is write-only here. Each setter writes exactly one field.
 */
package com.ebay.app.gdpr.repository

import android.content.Context
import android.content.SharedPreferences
import com.ebay.app.common.preferences.RxPreference
import com.ebay.app.common.utils.AppInstance
import io.reactivex.Observable

class GdprPreferencesImpl : GdprPreferences {

    /**
     * The RxPreference field initializers below read this, so the file is opened while the object
     * is being constructed. AppInstance must therefore be usable by then.
     */
    private val preferences: SharedPreferences by lazy {
        AppInstance.getInstance().getSharedPreferences("gdpr_preferences", Context.MODE_PRIVATE)
    }

    private val consentString = RxPreference("gdpr_consent_string", "", preferences)

    /**
     * The default of -1 means no version has been saved yet. The repository's comparison therefore
     * sees a mismatch against any real version until consent is first stored.
     */
    private val vendorListVersion = RxPreference("gdpr_vendor_list_version", -1L, preferences)

    private val personalizedGoogleAds = RxPreference("gdpr_personalized_google_ads", false, preferences)

    /**
     * These keys are the stored names. Renaming a key stops existing saved values from being read
     * back.
     */
    private val consentedToEverything = RxPreference("isConsentedToEverything", false, preferences)

    /**
     * The default of 0 makes the repository's expiry check treat a never-written timestamp as
     * expired, because now minus 0 exceeds a week.
     */
    private val versionUpdateTimestamp = RxPreference("gdpr_version_update_timestamp", 0L, preferences)

    private val acceptAll = RxPreference("gdpr_accept_all", false, preferences)

    override fun observeVersionUpdateTimestamp(): Observable<Long> {
        return versionUpdateTimestamp.observe
    }

    override fun observeVendorListVersion(): Observable<Long> {
        return vendorListVersion.observe
    }

    override fun isPersonalizedGoogleAds(): Boolean {
        return personalizedGoogleAds.value
    }

    override fun setConsentString(value: String) {
        consentString.setValue(value)
    }

    override fun setVendorListVersion(version: Long) {
        vendorListVersion.setValue(version)
    }

    override fun setPersonalizedGoogleAds(value: Boolean) {
        personalizedGoogleAds.setValue(value)
    }

    override fun setConsentedToEverything(value: Boolean) {
        consentedToEverything.setValue(value)
    }

    override fun setAcceptAll(value: Boolean) {
        acceptAll.setValue(value)
    }

    override fun setVersionUpdateTimestamp(timestamp: Long) {
        versionUpdateTimestamp.setValue(timestamp)
    }
}
