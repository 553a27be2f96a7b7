package com.ebay.app.search.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ebay.app.R;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.models.Suggestion;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.search.adapters.SuggestionArrayAdapter;
import com.ebay.app.search.cache.SearchSuggestionsCache;
import com.ebay.app.search.cache.SearchSuggestionsListener;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.models.SearchSuggestions;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyword suggestions for what the user is typing, in the selected locations. A tap on a
 * suggestion searches for it; the arrow of a row puts its keyword into the search box. The
 * view's context (the activity) must be a KeywordListener.
 */
public class SearchSuggestionsView extends ListView implements SearchSuggestionsListener {

    public interface KeywordListener {
        void onSearchSuggestionClicked(SearchParameters searchParameters);

        void onSuggestionKeywordUpdated(String keyword);
    }

    private String currentKey;
    private final List<Suggestion> shown = new ArrayList<>();

    public SearchSuggestionsView(Context context) {
        this(context, null);
    }

    public SearchSuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener((parent, view, position, id) -> onSuggestionClicked(position));
    }

    /**
     * Asks for the suggestions of the query; they are shown when they arrive.
     */
    public void setSuggestions(String query) {
        String location = LocationManager.getOrCreateInstance().getSelectedLocationIdCsv();
        // the cache delivers under the location alone (its key less the keyword)
        currentKey = location;
        SearchSuggestionsCache cache = SearchSuggestionsCache.getInstance();
        cache.removeListener(this);
        cache.addListener(this);
        cache.fetchSuggestions(query, location);
    }

    public void clear() {
        shown.clear();
        setAdapter(null);
    }

    /**
     * Stops listening for suggestions.
     */
    public void release() {
        SearchSuggestionsCache.getInstance().removeListener(this);
    }

    private void onSuggestionClicked(int position) {
        if (position < 0 || position >= shown.size() || !(getContext() instanceof KeywordListener)) {
            return;
        }
        Suggestion suggestion = shown.get(position);
        SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder()
                .setKeyword(suggestion.getName())
                .setLocationIds(LocationManager.getOrCreateInstance().getSelectedLocationIds());
        if (suggestion.getCategoryId() != null) {
            builder.setCategoryId(suggestion.getCategoryId());
        }
        ((KeywordListener) getContext()).onSearchSuggestionClicked(builder.build());
    }

    @Override
    public void onLoaded(String key, SearchSuggestions searchSuggestions) {
        if (key == null || !key.equals(currentKey) || searchSuggestions == null) {
            return;
        }
        shown.clear();
        if (searchSuggestions.getSuggestions() != null) {
            shown.addAll(searchSuggestions.getSuggestions());
        }
        setAdapter(new SuggestionArrayAdapter(getContext(), R.layout.search_suggestion_item, new ArrayList<>(shown)));
    }

    @Override
    public void onError(String key, ApiError error) {
    }

    @Override
    public void onLoading(String key) {
    }
}
