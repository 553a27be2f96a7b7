package com.ebay.app.externalPartner.models.treebay;

import com.google.gson.annotations.SerializedName;

/**
 * A partner listing's price: the amount as text and its currency code.
 */
public class RawTreebayPrice {
    @SerializedName("value")
    private String value;

    @SerializedName("currency")
    private String currency;

    public String getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }
}
