/*
 * Posts a DetailTitle event with the ad's ZipRecruiter external website URI. This happens only
 * when triggerEvent is true and the URI is present and non-empty.
 */
package com.ebay.app.externalPartner

import com.ebay.app.common.adDetails.events.DetailTitle
import com.ebay.app.common.models.ad.Ad
import org.greenrobot.eventbus.EventBus

class ZipRecruiterLinkHandler {

    fun openExternalWebsite(ad: Ad, triggerEvent: Boolean) {
        ad.getZipRecruiterAdExternalWebsiteUri()?.toString()
            ?.takeIf { it.isNotEmpty() }
            ?.let { url ->
                EventBus.getDefault().takeIf { triggerEvent }?.post(DetailTitle(url))
            }
    }
}
