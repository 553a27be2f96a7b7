/*
 * JSON wrapper for a step-up redirect, whose uri string Gson parses into a java.net.URI.
 */
package com.ebay.app.p2pPayments.models.raw;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.URI;

public class RawRedirectUri {

    @Expose
    @SerializedName("uri")
    public URI uri;

    public URI getUri() {
        return uri;
    }
}
