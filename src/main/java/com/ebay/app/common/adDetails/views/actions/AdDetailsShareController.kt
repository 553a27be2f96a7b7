/*
 * Shows the share view only for ads that can be shared, then shows or hides each of its three
 * app-specific buttons depending on whether the matching package is launchable.
 */
package com.ebay.app.common.adDetails.views.actions

import android.view.View
import com.ebay.app.common.adDetails.views.AdDetailsShareView
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.MiscUtils

class AdDetailsShareController(private val view: AdDetailsShareView) {

    fun updateShareVisibility(ad: Ad) {
        if (ad.canBeShared()) {
            view.visibility = View.VISIBLE
            updateShareButtons()
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Each button is checked on its own, so any mix of the three may be visible.
     */
    private fun updateShareButtons() {
        if (MiscUtils.isPackageLaunchable("com.facebook.katana")) {
            view.showFacebookButton()
        } else {
            view.hideFacebookButton()
        }
        if (MiscUtils.isPackageLaunchable("com.whatsapp")) {
            view.showWhatsappButton()
        } else {
            view.hideWhatsappButton()
        }
        if (MiscUtils.isPackageLaunchable("com.facebook.orca")) {
            view.showMessengerButton()
        } else {
            view.hideMessengerButton()
        }
    }
}
