package com.ebay.app.search.savedSearch.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's saved searches; totalCount is the number of saved searches in all pages.
 */
public class SavedSearchList {

    public List<SavedSearch> searches = new ArrayList<>();

    public int totalCount;

    public boolean hasSavedSearches() {
        return !searches.isEmpty();
    }

    /**
     * Whether any of the saved searches has new results.
     */
    public boolean hasUpdates() {
        for (SavedSearch search : searches) {
            if (search.hasNewResults()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A list of its own holding the same saved searches.
     */
    public SavedSearchList copy() {
        SavedSearchList copy = new SavedSearchList();
        copy.searches.addAll(searches);
        copy.totalCount = totalCount;
        return copy;
    }

    public void clear() {
        searches.clear();
        totalCount = 0;
    }
}
