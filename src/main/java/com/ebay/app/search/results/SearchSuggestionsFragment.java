/*
 * Hosts a search suggestions view and passes query text to it. A listener is registered with the
 * suggestions cache when the view is created and removes itself after the first load; both the
 * view and the listener are released when the view is destroyed.
 */
package com.ebay.app.search.results;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ebay.app.R;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.search.cache.SearchSuggestionsCache;
import com.ebay.app.search.cache.SearchSuggestionsListener;
import com.ebay.app.search.models.SearchSuggestions;
import com.ebay.app.search.views.SearchSuggestionsView;

public class SearchSuggestionsFragment extends BaseFragment {

    private SearchSuggestionsView suggestionsView;

    /**
     * The listener does nothing with the suggestions and unregisters itself on the first load.
     */
    private SearchSuggestionsListener suggestionsListener = new SearchSuggestionsListener.EmptySuggestionsListener() {
        @Override
        public void onLoaded(String query, SearchSuggestions suggestions) {
            // Listen only until the first suggestions arrive
            SearchSuggestionsCache.getInstance().removeListener(this);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        suggestionsView = (SearchSuggestionsView) inflater.inflate(R.layout.search_suggestions_fragment, container, false);
        SearchSuggestionsCache.getInstance().addListener(suggestionsListener);
        return suggestionsView;
    }

    @Override
    public void onDestroyView() {
        suggestionsView.clear();
        suggestionsView.release();
        // Removed here too, in case no suggestions loaded while the view existed.
        SearchSuggestionsCache.getInstance().removeListener(suggestionsListener);
        super.onDestroyView();
    }

    public void setSuggestions(String query) {
        // Queries that arrive before the view exists or after it is destroyed are ignored.
        if (suggestionsView != null) {
            suggestionsView.setSuggestions(query);
        }
    }
}
