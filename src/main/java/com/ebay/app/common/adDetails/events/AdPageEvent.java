/*
 * Event pairing an ad with the PageType it is shown on. Both values are fixed at construction, and
 * AdPageSourceEvent adds a source string.
 */
package com.ebay.app.common.adDetails.events;

import com.ebay.app.common.adDetails.PageType;
import com.ebay.app.common.models.ad.Ad;

public class AdPageEvent {

    private Ad ad;
    private PageType pageType;

    public AdPageEvent(Ad ad, PageType type){
        this.ad = ad;
        this.pageType = type;

    }

    public PageType getPageType() {
        return pageType;
    }

    public Ad getAd() {
        return ad;
    }

}
