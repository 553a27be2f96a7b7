/*
 * Gson binding of a listing's location, with city, state or province and country as separate text
 * fields; each one is null when its key is missing.
 */
package com.ebay.app.externalPartner.models.treebay;

import com.google.gson.annotations.SerializedName;

/**
 * Where a partner listing's item is.
 */
public class RawTreebayItemLocation {
    @SerializedName("city")
    private String city;

    @SerializedName("stateOrProvince")
    private String stateOrProvince;

    @SerializedName("country")
    private String country;

    public String getCity() {
        return city;
    }

    public String getStateOrProvince() {
        return stateOrProvince;
    }

    public String getCountry() {
        return country;
    }
}
