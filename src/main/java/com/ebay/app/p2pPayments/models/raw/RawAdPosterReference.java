/*
 * Ad reference that adds the poster's id, so Gson writes both posterId and the inherited adId.
 */
package com.ebay.app.p2pPayments.models.raw;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RawAdPosterReference extends RawAdReference {

    @Expose
    @SerializedName("posterId")
    public String posterId;

    public RawAdPosterReference(String posterId, String adId) {
        this.posterId = posterId;
        this.adId = adId;
    }
}
