package com.ebay.app.search.models.mapping;

import com.ebay.app.search.models.RawCapiSavedSearch;
import com.ebay.app.search.models.RawPapiSavedSearch;
import com.ebay.app.search.savedSearch.models.SavedSearch;

import java.util.Map;

/**
 * Writes a search the user saves in the form of the XML or of the JSON API: its name and the
 * parameters of its search's url.
 */
public class SavedSearchToRawSavedSearchMapper {

    public RawCapiSavedSearch getRawCapiSavedSearch(SavedSearch search) {
        RawCapiSavedSearch raw = new RawCapiSavedSearch();
        raw.name = search.getName();
        raw.enabled = "true";
        for (Map.Entry<String, String> param : SavedSearchUrls.fromUrl(search.getSearchUrl()).entrySet()) {
            raw.searchParams.add(new RawCapiSavedSearch.Param(param.getKey(), param.getValue()));
        }
        return raw;
    }

    public RawPapiSavedSearch getRawPapiSavedSearch(SavedSearch search) {
        RawPapiSavedSearch raw = new RawPapiSavedSearch();
        raw.name = search.getName();
        raw.enabled = true;
        raw.searchParams.putAll(SavedSearchUrls.fromUrl(search.getSearchUrl()));
        return raw;
    }
}
