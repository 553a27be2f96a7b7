package com.ebay.app.common.models.ad.raw;

import com.google.gson.annotations.SerializedName;

/**
 * One size of a picture in the JSON API: the size name and its URL. A picture is a list of these.
 */
public class RawPapiPicture {

    @SerializedName("size")
    private String size;
    @SerializedName("url")
    private String url;

    public RawPapiPicture() {
    }

    public RawPapiPicture(String size, String url) {
        this.size = size;
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }
}
