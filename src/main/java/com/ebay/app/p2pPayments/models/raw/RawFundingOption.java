/*
 * One funding option as read from JSON: an id and its list of sources. Either may be null when
 * absent, and FundingOptionsFetcher skips options that lack either.
 */
package com.ebay.app.p2pPayments.models.raw;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RawFundingOption {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("sources")
    private List<RawFundingSource> sources;

    public String getId() {
        return id;
    }

    public List<RawFundingSource> getSources() {
        return sources;
    }
}
