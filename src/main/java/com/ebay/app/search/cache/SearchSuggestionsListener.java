/*
 * Declares the repository listener type for search suggestions, plus EmptySuggestionsListener,
 * whose loading, loaded and error callbacks all do nothing, for callers that need a listener but
 * ignore its events.
 */
package com.ebay.app.search.cache;

import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.RepositoryListener;
import com.ebay.app.search.models.SearchSuggestions;

public interface SearchSuggestionsListener extends RepositoryListener<SearchSuggestions> {

    class EmptySuggestionsListener implements SearchSuggestionsListener {

        @Override
        public void onLoaded(String key, SearchSuggestions searchSuggestions) {
        }

        @Override
        public void onError(String key, ApiError error) {
        }

        @Override
        public void onLoading(String key) {
        }
    }
}
