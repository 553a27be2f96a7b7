/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics, in play-services-analytics-impl,
 * which no registry serves here). A plain stand-in for an analytics service: hits are built as the
 * app asks and then dropped; nothing is sent.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Promotion {

    private final Map<String, String> fields = new LinkedHashMap<>();

    public Promotion setId(String value) {
        fields.put("id", value);
        return this;
    }

    public Promotion setName(String value) {
        fields.put("nm", value);
        return this;
    }

    public Promotion setCreative(String value) {
        fields.put("cr", value);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
