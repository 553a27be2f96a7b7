package com.ebay.app.search.models.mapping;

import android.net.Uri;

import com.ebay.app.search.models.ExtendedSearchQuerySpec;

/**
 * Reads the spec of an extended search from the link the search answer gives for it: its
 * "nearby" and "zoomType" query parameters.
 */
public class ExtendedSearchQuerySpecMapper {

    public ExtendedSearchQuerySpec map(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return new ExtendedSearchQuerySpec(Boolean.parseBoolean(uri.getQueryParameter("nearby")),
                uri.getQueryParameter("zoomType"));
    }
}
