/*
 * Holds an ad together with one performance tip, both set once in the constructor and read back
 * through getters, with no setters to change them.
 */
package com.ebay.app.myAds.options;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.myAds.performanceTips.AdPerformanceTip;

public class AdPerformanceTipPair {
    private Ad ad;
    private AdPerformanceTip performanceTip;

    public AdPerformanceTipPair(Ad ad, AdPerformanceTip performanceTip) {
        this.ad = ad;
        this.performanceTip = performanceTip;
    }

    public AdPerformanceTip getPerformanceTip() {
        return performanceTip;
    }

    public Ad getAd() {
        return ad;
    }
}
