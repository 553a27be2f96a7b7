/*
 * Decides whether GDPR consent must be asked for and stores the user's answer. updateConsentData
 * keeps the incoming data and compares its vendor list version with the stored one. It pushes that
 * result into a relay that observeGdprRequired maps, and on a match it refreshes the timestamp.
 * acceptConsent stores the kept data, while declineConsent stores the data passed to it. Both end
 * in storeConsent, which clears the relay, saves every field and rewrites the timestamp that
 * observeConsentExpired measures against.
 */
package com.ebay.app.gdpr.repository

import com.ebay.app.common.config.AppConfig
import com.ebay.app.gdpr.config.GdprConfig
import com.ebay.app.gdpr.model.GdprConsentData
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
 */
private const val WEEK = 7L * 24 * 60 * 60 * 1000

class GdprRepositoryImpl(
    private val gdprConfig: GdprConfig = AppConfig.instanceOf().gdprConfig,
    private val preferences: GdprPreferences = GdprPreferencesImpl(),
    private val timestampProvider: TimestampProvider = SystemTimestampProvider()
) : GdprRepository {

    /**
     * The relay starts at false, so subscribers see "not required" until updateConsentData emits.
     */
    private val showGdpr: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    /**
     * This is set by updateConsentData and consumed by acceptConsent. If no update has happened,
     * acceptConsent stores nothing.
     */
    private var pendingConsentData: GdprConsentData? = null

    /**
     * If GDPR is required, return true.
     */
    override fun isGdprRequired(): Boolean {
        // This reads the stored personalised-ads flag rather than the relay, so its answer can
        // differ from what observeGdprRequired emits.
        return preferences.isPersonalizedGoogleAds() && gdprConfig.gdprEnabled
    }

    override fun observeGdprRequired(): Observable<Boolean> {
        return showGdpr.map { it && gdprConfig.gdprEnabled }
    }

    override fun observeConsentExpired(): Observable<Boolean> {
        return preferences.observeVersionUpdateTimestamp()
                .map { savedTimestamp -> timestampProvider.getCurrentTimeMillis() - savedTimestamp > WEEK }
    }

    override fun updateConsentData(data: GdprConsentData): Completable {
        pendingConsentData = data

        // take(1) uses one stored version. If stored 5 and incoming 6, the relay gets true, the
        // filter drops the value and no timestamp is written. If they are equal, the relay gets
        // false, the timestamp is refreshed and the Completable completes.
        return preferences.observeVendorListVersion()
                .take(1)
                .map { it != data.vendorListVersion }
                .doOnNext { showGdpr.accept(it) }
                .filter { r -> !r }
                .doOnNext { writeTimestamp() }
                .ignoreElements()
    }

    override fun acceptConsent() {
        pendingConsentData?.let {
            preferences.setAcceptAll(true) // Accepted all
            storeConsent(it)
        }
    }

    override fun declineConsent(data: GdprConsentData) {
        preferences.setAcceptAll(false) // Fitted their choices
        storeConsent(data)
    }

    private fun storeConsent(data: GdprConsentData) {
        // Complete pending operations
        showGdpr.accept(false)

        preferences.setConsentString(data.consentString)

        // Save the current GDPR values to preferences
        preferences.setVendorListVersion(data.vendorListVersion)
        preferences.setPersonalizedGoogleAds(data.personalisedGoogleAds)
        preferences.setConsentedToEverything(data.isConsentedToEverything)

        // The timestamp is written last, which restarts the one-week expiry window after all
        // fields are saved.
        writeTimestamp()
    }

    private fun writeTimestamp() {
        val now = timestampProvider.getCurrentTimeMillis()
        preferences.setVersionUpdateTimestamp(now)
    }

    companion object {

        /**
         * This is a shared, lazily built instance with default dependencies. Instances made
         * directly through the constructor have their own relay and pending data.
         */
        @JvmStatic
        val instance: GdprRepositoryImpl by lazy { GdprRepositoryImpl() }
    }
}
