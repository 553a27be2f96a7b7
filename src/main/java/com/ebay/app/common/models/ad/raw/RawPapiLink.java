package com.ebay.app.common.models.ad.raw;

import com.google.gson.annotations.SerializedName;

import java.net.URI;

/**
 * A link of an ad in the JSON API, named by its relation.
 */
public class RawPapiLink {

    @SerializedName("rel")
    private String rel;
    @SerializedName("url")
    private URI url;

    public String getRel() {
        return rel;
    }

    public URI getUrl() {
        return url;
    }
}
