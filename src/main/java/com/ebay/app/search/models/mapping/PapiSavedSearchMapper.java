package com.ebay.app.search.models.mapping;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.search.models.RawPapiSavedSearch;
import com.ebay.app.search.savedSearch.models.SavedSearch;

import java.util.HashMap;

/**
 * Reads a saved search of the JSON API; the url of its search is made from its parameters.
 */
public class PapiSavedSearchMapper implements Mapper<SavedSearch, RawPapiSavedSearch> {

    @Override
    public SavedSearch mapFromRaw(RawPapiSavedSearch raw) {
        if (raw == null) {
            return null;
        }
        SavedSearch search = new SavedSearch();
        search.setId(raw.id);
        search.setName(raw.name);
        search.setDescription(raw.name);
        search.setSearchUrl(SavedSearchUrls.toUrl(raw.searchParams != null ? raw.searchParams : new HashMap<String, String>()));
        return search;
    }
}
