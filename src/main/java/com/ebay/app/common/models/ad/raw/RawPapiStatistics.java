/*
 * Holds an ad's counters as Gson reads them from JSON. It has no setters, so the values come only
 * from deserialization.
 */
package com.ebay.app.common.models.ad.raw;

import com.google.gson.annotations.SerializedName;

/**
 * The counters of an ad in the JSON API.
 */
public class RawPapiStatistics {

    /**
     * Integer rather than int, so a counter the JSON leaves out reads as null, not 0.
     */
    @SerializedName("rank")
    private Integer rank;
    @SerializedName("viewCount")
    private Integer viewCount;
    @SerializedName("mapCount")
    private Integer mapCount;
    @SerializedName("phoneCount")
    private Integer phoneCount;

    public Integer getRank() {
        return rank;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public Integer getMapCount() {
        return mapCount;
    }

    public Integer getPhoneCount() {
        return phoneCount;
    }
}
