/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics, in play-services-analytics-impl,
 * which no registry serves here). A plain stand-in for an analytics service: hits are built as the
 * app asks and then dropped; nothing is sent.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product {

    private final Map<String, String> fields = new LinkedHashMap<>();

    public Product setName(String value) {
        fields.put("nm", value);
        return this;
    }

    public Product setCategory(String value) {
        fields.put("ca", value);
        return this;
    }

    public Product setBrand(String value) {
        fields.put("br", value);
        return this;
    }

    public Product setVariant(String value) {
        fields.put("va", value);
        return this;
    }

    public Product setCouponCode(String value) {
        fields.put("cc", value);
        return this;
    }

    public Product setPrice(double value) {
        fields.put("pr", Double.toString(value));
        return this;
    }

    public Product setQuantity(int value) {
        fields.put("qt", Integer.toString(value));
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
