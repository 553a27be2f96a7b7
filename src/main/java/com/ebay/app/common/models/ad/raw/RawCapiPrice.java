/*
 * Simple XML mapping for an ad's price: the amount is a plain text child, while price type and
 * currency each nest their text inside a types value element through the Value class. All three
 * parts are optional, strict=false skips other children, and the accessors only read or replace
 * the fields.
 */
package com.ebay.app.common.models.ad.raw;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The price of an ad in the XML API: type, amount and currency.
 */
@Root(name = "price", strict = false)
@Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
public class RawCapiPrice {

    /**
     * Reads a price-type element whose value child holds the text, so the type string is
     * getPriceType().value, and null if either level is missing.
     */
    @Element(name = "price-type", required = false)
    @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
    private Value priceType;

    /**
     * The amount stays a string; no number or currency check happens here.
     */
    @Element(name = "amount", required = false)
    @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
    private String amount;

    @Element(name = "currency-iso-code", required = false)
    @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
    private Value currencyIsoCode;

    public Value getPriceType() {
        return priceType;
    }

    public void setPriceType(Value priceType) {
        this.priceType = priceType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Value getCurrencyIsoCode() {
        return currencyIsoCode;
    }

    public void setCurrencyIsoCode(Value currencyIsoCode) {
        this.currencyIsoCode = currencyIsoCode;
    }

    /**
     * A typed value: {@code <types:value localized-label="Fixed">FIXED</types:value>}.
     */
    @Root(strict = false)
    public static class Value {

        @Element(name = "value", required = false)
        @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
        public String value;

        public Value() {
        }

        public Value(String value) {
            this.value = value;
        }
    }
}
