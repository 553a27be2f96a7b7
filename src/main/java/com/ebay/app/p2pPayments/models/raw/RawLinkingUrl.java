/*
 * JSON wrapper holding a single linkingUrl string, read through its getter.
 */
package com.ebay.app.p2pPayments.models.raw;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RawLinkingUrl {

    @Expose
    @SerializedName("linkingUrl")
    private String linkingUrl;

    public String getLinkingUrl() {
        return linkingUrl;
    }
}
