package com.ebay.app.externalPartner.models.treebay;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The partner's answer to a keyword search: the listings found, in their short form.
 */
public class RawTreebaySearchResult {
    @SerializedName("itemSummaries")
    private List<RawTreebayAd> itemSummaries;

    public List<RawTreebayAd> getItemSummaries() {
        return itemSummaries;
    }
}
