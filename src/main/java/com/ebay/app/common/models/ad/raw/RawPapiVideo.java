package com.ebay.app.common.models.ad.raw;

import com.google.gson.annotations.SerializedName;

import java.net.URI;

/**
 * A video of an ad in the JSON API.
 */
public class RawPapiVideo {

    @SerializedName("videoUrl")
    private URI videoUrl;

    public URI getVideoUrl() {
        return videoUrl;
    }
}
