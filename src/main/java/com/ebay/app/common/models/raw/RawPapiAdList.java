package com.ebay.app.common.models.raw;

import com.ebay.app.common.models.ad.raw.RawPapiAd;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of ads from the JSON API, with the paging information.
 */
public class RawPapiAdList {

    @SerializedName("ads")
    private List<RawPapiAd> ads;

    @SerializedName("pagingInfo")
    private RawPapiPaging pagingInfo;

    public List<RawPapiAd> getAds() {
        return ads;
    }

    public RawPapiPaging getPagingInfo() {
        return pagingInfo;
    }
}
