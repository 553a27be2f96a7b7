package com.ebay.app.common.networking.papiDataModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A location and the locations inside it, as the JSON API's location tree sends them.
 */
public class PapiLocation {

    @SerializedName("id")
    public String id;

    @SerializedName("localizedName")
    public String localizedName;

    @SerializedName("externalId")
    public String externalId;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    @SerializedName("children")
    public List<PapiLocation> children;
}
