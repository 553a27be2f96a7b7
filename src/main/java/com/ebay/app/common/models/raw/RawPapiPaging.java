package com.ebay.app.common.models.raw;

import com.google.gson.annotations.SerializedName;

/**
 * The paging of a list answer of the JSON API: how many items were found in all.
 */
public class RawPapiPaging {

    @SerializedName("numFound")
    private int numFound;

    public int getNumFound() {
        return numFound;
    }
}
