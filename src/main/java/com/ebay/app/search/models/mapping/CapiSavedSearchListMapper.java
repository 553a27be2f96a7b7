/*
 * Maps each search alert of the XML list through CapiSavedSearchMapper into a SavedSearchList,
 * skipping any that map to null, then sets the total count.
 */
package com.ebay.app.search.models.mapping;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.search.models.RawCapiSavedSearch;
import com.ebay.app.search.models.RawCapiSavedSearchList;
import com.ebay.app.search.savedSearch.models.SavedSearch;
import com.ebay.app.search.savedSearch.models.SavedSearchList;

/**
 * Reads a page of the user's saved searches from the XML API.
 */
public class CapiSavedSearchListMapper implements Mapper<SavedSearchList, RawCapiSavedSearchList> {

    private final CapiSavedSearchMapper searchMapper = new CapiSavedSearchMapper();

    @Override
    public SavedSearchList mapFromRaw(RawCapiSavedSearchList raw) {
        // A null answer gives null, not an empty list.
        if (raw == null) {
            return null;
        }
        SavedSearchList list = new SavedSearchList();
        if (raw.searchAlerts != null) {
            for (RawCapiSavedSearch rawSearch : raw.searchAlerts) {
                SavedSearch search = searchMapper.mapFromRaw(rawSearch);
                if (search != null) {
                    list.searches.add(search);
                }
            }
        }
        // The total never falls below the number of searches held: numFound 0 with 3 searches
        // gives 3, and numFound 40 with 3 gives 40.
        list.totalCount = Math.max(raw.numFound, list.searches.size());
        return list;
    }
}
