/*
 * A plain holder that wraps one Ad so it can be passed as a single parameter object.
 */
package com.ebay.app.contactPoster.params;

import com.ebay.app.common.models.ad.Ad;

public class AdHolder {

    private Ad ad;

    public AdHolder(Ad ad) {
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }
}
