package com.ebay.app.search.models.mapping;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.search.models.RawCapiSavedSearch;
import com.ebay.app.search.savedSearch.models.SavedSearch;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a saved search of the XML API: the url of its search is its link, or else is made from
 * its parameters.
 */
public class CapiSavedSearchMapper implements Mapper<SavedSearch, RawCapiSavedSearch> {

    @Override
    public SavedSearch mapFromRaw(RawCapiSavedSearch raw) {
        if (raw == null) {
            return null;
        }
        SavedSearch search = new SavedSearch();
        search.setId(raw.id);
        search.setName(raw.name);
        search.setDescription(raw.name);
        if (raw.searchLink != null && raw.searchLink.href != null) {
            search.setSearchUrl(raw.searchLink.href);
        } else {
            Map<String, String> params = new HashMap<>();
            if (raw.searchParams != null) {
                for (RawCapiSavedSearch.Param param : raw.searchParams) {
                    params.put(param.name, param.value);
                }
            }
            search.setSearchUrl(SavedSearchUrls.toUrl(params));
        }
        return search;
    }
}
