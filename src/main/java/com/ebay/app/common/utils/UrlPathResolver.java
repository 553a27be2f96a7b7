package com.ebay.app.common.utils;

import android.net.Uri;

/**
 * Turns an absolute link of the API into the path (and query) on its host, from the host's root, so
 * it can be requested from whichever server the app is set to.
 */
public class UrlPathResolver {

    public String getRelativePath(String href) {
        if (href == null) {
            return null;
        }
        Uri uri = Uri.parse(href);
        String path = uri.getEncodedPath();
        if (path == null) {
            return href;
        }
        String query = uri.getEncodedQuery();
        return query == null ? path : path + "?" + query;
    }
}
