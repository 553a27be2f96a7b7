/*
 * Carries the Ad reference that was selected, exactly as passed in.
 */
package com.ebay.app.postAd.events;

import com.ebay.app.common.models.ad.Ad;

public class AdSelectedEvent {
    private Ad ad;

    public AdSelectedEvent(Ad ad) {
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }
}
