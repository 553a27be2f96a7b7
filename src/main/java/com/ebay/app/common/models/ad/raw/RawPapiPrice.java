/*
 * Carries an ad's price for Gson, with the amount and highest price as BigDecimal and the currency
 * and price type as plain strings. Each with-method sets one field and returns this, so a price is
 * built by chaining. The getters return what was set or read, or null where nothing was.
 */
package com.ebay.app.common.models.ad.raw;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * The price of an ad in the JSON API.
 */
public class RawPapiPrice {

    /**
     * BigDecimal keeps the amount exactly as written, without the rounding a double would bring to
     * decimal prices.
     */
    @SerializedName("amount")
    private BigDecimal amount;
    @SerializedName("highestPrice")
    private BigDecimal highestPrice;
    @SerializedName("currency")
    private String currency;
    @SerializedName("priceType")
    private String priceType;

    public RawPapiPrice withAmount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    public RawPapiPrice withHighestPrice(BigDecimal highestPrice) {
        this.highestPrice = highestPrice;
        return this;
    }

    public RawPapiPrice withCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public RawPapiPrice withPriceType(String priceType) {
        this.priceType = priceType;
        return this;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getHighestPrice() {
        return highestPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPriceType() {
        return priceType;
    }
}
