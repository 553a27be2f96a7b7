/*
 * Opens an ad's external website from the ad details: the handler records a tracking event for the
 * buy action, then posts a DetailTitle event carrying the URI string on the default EventBus.
 */
package com.ebay.app.cas;

import android.net.Uri;

import com.ebay.app.common.adDetails.events.DetailTitle;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.ad.Ad;

import org.greenrobot.eventbus.EventBus;

public class CasExternalLinkHandler {

    public void launchExternalWebsite(Ad ad) {
        Uri externalWebsiteUri = ad.getCASExternalWebsiteUri();
        // When the ad yields no URI, neither the tracking nor the event happens.
        if (externalWebsiteUri != null) {
            new AnalyticsBuilder()
                    .setAd(ad)
                    .useDefaultPageName()
                    .setLabel("btn=BuyItNow")
                    .trackSecondaryAction("R2SExternalBegin");
            EventBus.getDefault().post(new DetailTitle(externalWebsiteUri.toString()));
        }
    }
}
