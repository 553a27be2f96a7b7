/*
 * Converts between a parameter map and a url that appends "ads" to the endpoint base; the
 * saved-search mappers use toUrl when reading and fromUrl when writing. Parameters pass through as
 * query parameters in key order.
 */
package com.ebay.app.search.models.mapping;

import com.ebay.app.common.networking.EndpointUrlBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;

/**
 * Turns a saved search's parameters into the url of its search (the form the app stores, see
 * SearchParameters.getSaveSearchUrl) and back.
 */
final class SavedSearchUrls {

    private SavedSearchUrls() {
    }

    static String toUrl(Map<String, String> params) {
        HttpUrl.Builder builder = new EndpointUrlBuilder().buildBaseUrl().newBuilder().addEncodedPathSegment("ads");
        // The TreeMap sorts the keys so the same parameters always give the same url; null values
        // are left out, and addQueryParameter encodes each name and value.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() != null) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    static Map<String, String> fromUrl(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        // A null or unparsable url gives an empty map; a repeated name keeps only its first value.
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed != null) {
            for (String name : parsed.queryParameterNames()) {
                params.put(name, parsed.queryParameter(name));
            }
        }
        return params;
    }
}
