/*
 * Maps each saved search of the JSON list through PapiSavedSearchMapper into a SavedSearchList,
 * skipping any that map to null, and takes the total from the paging info.
 */
package com.ebay.app.search.models.mapping;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.search.models.RawPapiSavedSearch;
import com.ebay.app.search.models.RawPapiSavedSearchList;
import com.ebay.app.search.savedSearch.models.SavedSearch;
import com.ebay.app.search.savedSearch.models.SavedSearchList;

/**
 * Reads a page of the user's saved searches from the JSON API.
 */
public class PapiSavedSearchListMapper implements Mapper<SavedSearchList, RawPapiSavedSearchList> {

    private final PapiSavedSearchMapper searchMapper = new PapiSavedSearchMapper();

    @Override
    public SavedSearchList mapFromRaw(RawPapiSavedSearchList raw) {
        // A null answer gives null, not an empty list.
        if (raw == null) {
            return null;
        }
        SavedSearchList list = new SavedSearchList();
        if (raw.savedSearches != null) {
            for (RawPapiSavedSearch rawSearch : raw.savedSearches) {
                SavedSearch search = searchMapper.mapFromRaw(rawSearch);
                if (search != null) {
                    list.searches.add(search);
                }
            }
        }
        // Missing paging info counts as 0, so the total becomes the number of searches held, e.g.
        // no paging info and 2 searches gives 2; numFound 15 gives 15.
        int found = raw.pagingInfo != null ? raw.pagingInfo.numFound : 0;
        list.totalCount = Math.max(found, list.searches.size());
        return list;
    }
}
