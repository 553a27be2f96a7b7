package com.ebay.app.common.events;

import com.ebay.app.common.models.ad.Ad;

/**
 * Bus event used to pass an ad along with a flag.
 */
public class AdState {

    private Ad ad;
    private boolean flag;

    /**
     * isActive reports exactly this flag.
     */
    public AdState(Ad ad, boolean flag) {
        this.ad = ad;
        this.flag = flag;
    }

    public boolean isActive() {
        return flag;
    }

    public Ad getAd() {
        return ad;
    }
}
