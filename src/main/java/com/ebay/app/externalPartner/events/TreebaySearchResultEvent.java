/*
 * Carries the Treebay ads from a search. Subscribers match its entries to placeholders by
 * position.
 */
package com.ebay.app.externalPartner.events;

import com.ebay.app.externalPartner.models.TreebayAd;

import java.util.List;

public class TreebaySearchResultEvent {

    private List<TreebayAd> ads;

    public TreebaySearchResultEvent(List<TreebayAd> ads) {
        this.ads = ads;
    }

    public List<TreebayAd> getAds() {
        return ads;
    }
}
