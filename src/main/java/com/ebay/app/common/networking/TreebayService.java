package com.ebay.app.common.networking;

import com.ebay.app.externalPartner.models.treebay.RawTreebayAd;
import com.ebay.app.externalPartner.models.treebay.RawTreebaySearchResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The partner listings service. Its URLs come whole from the search results' ad slots: the
 * search URL, and the item URL built from the slot's item template.
 */
public interface TreebayService {

    @GET
    Call<RawTreebaySearchResult> getTreebaySearch(@Url String searchUrl);

    @GET
    Call<RawTreebayAd> getTreebayItem(@Url String itemUrl);
}
