package com.ebay.app.common.networking.papiDataModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category and its sub-categories, as the JSON API's category tree sends them.
 */
public class PapiCategory {

    @SerializedName("id")
    public String id;

    @SerializedName("localizedName")
    public String localizedName;

    @SerializedName("externalId")
    public String externalId;

    @SerializedName("maxLocationLevel")
    public String maxLocationLevel;

    @SerializedName("children")
    public List<PapiCategory> children;
}
