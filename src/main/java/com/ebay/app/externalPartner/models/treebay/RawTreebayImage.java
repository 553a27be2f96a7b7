package com.ebay.app.externalPartner.models.treebay;

import com.google.gson.annotations.SerializedName;

/**
 * A picture of a partner listing.
 */
public class RawTreebayImage {
    @SerializedName("imageUrl")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
