package com.ebay.app.search.savedSearch.manager;

import com.ebay.app.common.networking.ApiErrorListener;
import com.ebay.app.search.savedSearch.models.SavedSearch;
import com.ebay.app.search.savedSearch.models.SavedSearchList;

/**
 * Results listeners may be called on the manager's or the badger's executor thread.
 */
public interface SavedSearchListeners {
    /**
     * Called with newly inserted items into the saved search list
     */
    public interface InsertListener {
        /**
         * Called when a search has been inserted into the list, including when a removal is undone.
         *
         * @param search     Search entry inserted
         * @param atPosition index inserted into the list prior to notification
         */
        public void onSearchInserted(SavedSearch search, int atPosition);
    }

    /**
     * Called with items that have been deleted from the saved search list
     */
    public interface RemovalListener {

        /**
         * Called when a search has been removed from the list.
         *
         * @param search Search entry removed
         */
        public void onSearchRemoved(SavedSearch search);
    }

    /**
     * Registered as the single static saveListener. onSearchInserted always gets position 0, and
     * onApiError carries the failed save's code.
     */
    public interface SaveListener extends ApiErrorListener, InsertListener {
        /**
         * Listener for save requests.
         */
    }

    /**
     * Held weakly while queued, so callers must keep their own reference. After a network fetch
     * the page holds only searches not cached before, plus the server total.
     */
    public interface LoadListener extends ApiErrorListener {
        /**
         * Callback for loaded pages of saved searches.
         *
         * @param loadedSearches the loaded searches
         */
        public void onSearchesLoaded(SavedSearchList loadedSearches);
    }

    /**
     * Called when the results of the saved searches have been updated
     */
    public interface ResultsListener {

        /**
         * Called with a copy of the saved search list after its results were updated.
         *
         * @param savedSearchList of saved searches
         */
        public void onSavedSearchResultsUpdated(SavedSearchList savedSearchList);
    }
}
