package com.ebay.app.search.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's saved searches from the JSON API, with the number of all of them.
 */
public class RawPapiSavedSearchList {

    public List<RawPapiSavedSearch> savedSearches = new ArrayList<>();
    public PagingInfo pagingInfo;

    public static class PagingInfo {
        public int numFound;
    }
}
