package com.ebay.app.gdpr.repository

import com.ebay.app.gdpr.model.GdprConsentData
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Consent state for the UI. The required and expired flags are read here, and the user's answer is
 * written back through acceptConsent or declineConsent.
 */
interface GdprRepository {

    /**
     * Returns true if the user needs to give a GDPR response otherwise false.
     *
     * @see [observeGdprRequired] for a reactive version of this fun.
     */
    fun isGdprRequired(): Boolean

    /**
     * Observable for the GDPR state.
     *
     * Emits true if the user needs to give a GDPR response otherwise, false.
     */
    fun observeGdprRequired(): Observable<Boolean>

    /**
     * Observable for whether the consent has expired
     *
     * Emits true if the consent has expired otherwise, false.
     */
    fun observeConsentExpired(): Observable<Boolean>

    /**
     * Given the latest consent data, compare the vendor list version
     * with the stored value and emit [Completable]. An error handler
     * needs to be added in order to receive error callbacks.
     */
    fun updateConsentData(data: GdprConsentData): Completable

    /**
     * Mark consent as accepted and store the data.
     *
     * Only call when the user has granted GDPR consent.
     */
    fun acceptConsent()

    /**
     * Mark consent as declined and store the data.
     *
     * Only call when the user has denied or partially denied GDPR consent.
     */
    fun declineConsent(data: GdprConsentData)
}
