/*
 * Wraps an ad; RepostAdController posts one as a sticky event while a repost runs.
 */
package com.ebay.app.common.adDetails.events;

import com.ebay.app.common.models.ad.Ad;

public class AdEvent {

    private Ad ad;

    public AdEvent(Ad ad) {
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }



}
