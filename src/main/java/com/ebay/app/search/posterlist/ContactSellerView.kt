/*
 * Defines the screen operations ContactSellerPresenter calls: ads, user ads, loading, errors,
 * dialing, hiding, and the call-in-progress check.
 */
package com.ebay.app.search.posterlist

import android.net.Uri
import com.ebay.app.common.models.ad.Ad

interface ContactSellerView {
    fun showAd(ad: Ad)

    fun showAdDetails(ad: Ad)

    fun showUserAds(userId: String)

    fun showLoading()

    fun showError()

    fun dialPhone(phoneCallUri: Uri)

    fun isCallInProgress(): Boolean

    fun hideContent()
}
