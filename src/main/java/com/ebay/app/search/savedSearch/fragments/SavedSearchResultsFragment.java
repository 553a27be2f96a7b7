package com.ebay.app.search.savedSearch.fragments;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.PagedAdListAdapter;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.search.adapters.SearchAdsRecyclerViewAdapter;
import com.ebay.app.search.models.SearchOrigin;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.results.SearchResultsFragment;
import com.ebay.app.search.savedSearch.manager.SavedSearchManager;
import com.ebay.app.search.savedSearch.models.SavedSearch;

import java.util.List;

/**
 * A search results based fragment for a saved search. Keeps the saved search id and sets the saved search
 * origin on the search parameters.
 */
public class SavedSearchResultsFragment extends SearchResultsFragment {

    @Override
    protected SearchAdsRecyclerViewAdapter getAdRepoRecyclerViewAdapter(AdRepository adRepository, AdListRecyclerViewAdapter.DisplayType displayType, BaseRecyclerViewAdapter.ActivationMode swipeActivationMode) {
        // Delegates so both adapter paths return the same saved-search adapter.
        return createAdapter(adRepository, displayType, swipeActivationMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments. When restoring, the arguments are not read even if the
        // saved state lacks the id.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("SavedSearchId")) {
                savedSearchId = savedInstanceState.getString("SavedSearchId");
            }
        }
        // If we have arguments and a saved search ID key, we're getting the ID from arguments.
        else if (getArguments() != null && getArguments().containsKey("SavedSearchId")) {
            savedSearchId = getArguments().getString("SavedSearchId");
        }
        // Builds from whatever searchParameters holds at this point and replaces it with a copy
        // whose origin is SAVED_SEARCH.
        searchParameters = buildSearchParameters();
    }

    @Override
    public void onSearchInserted(SavedSearch insertedSearch, int position) {
        // Without arguments the new title is not stored under the action bar title key, but
        // updateActionBarTitle still runs.
        Bundle args = getArguments();
        if(args != null) {
            args.putString("com.ebay.app.ACTION_BAR_TITLE", insertedSearch.getTitle());
        }
        updateActionBarTitle();
        super.onSearchInserted(insertedSearch, position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the saved search ID
        outState.putString("SavedSearchId", savedSearchId);
    }

    @Override
    public void onDeliverAdsList(List<Ad> ads, boolean resetList) {
        // Ads are recorded against the saved search only once an id is known.
        if(savedSearchId != null) {
            SavedSearchManager.getInstance().updateSearchAds(savedSearchId, ads);
        }
        super.onDeliverAdsList(ads, resetList);
    }

    @Override
    protected SearchAdsRecyclerViewAdapter createAdapter(AdRepository adRepository, AdListRecyclerViewAdapter.DisplayType displayType, BaseRecyclerViewAdapter.ActivationMode swipeActivationMode) {
        // The passed display type and swipe mode are not used. Display type comes from
        // getDisplayType(), and swiping is always NONE.
        return new SearchAdsRecyclerViewAdapter(this, adRepository, AdListRecyclerViewAdapter.PageType.SAVED_SEARCH, getDisplayType(), BaseRecyclerViewAdapter.ActivationMode.NONE);
    }

    /**
     * @return a copy of the search parameters with the saved search origin
     */
    private SearchParameters buildSearchParameters() {
        // Get the current search parameters
        SearchParameters searchParameters = this.searchParameters;

        // Override the search origin with the saved search origin.
        searchParameters = new SearchParametersFactory.Builder(searchParameters).setSearchOrigin(SearchOrigin.SAVED_SEARCH).build();

        return searchParameters;
    }

    @Override
    protected void saveRecentSearchPicture(Ad ad) {
        super.saveRecentSearchPicture(ad);

        // Store the ad's picture as the saved search thumbnail.
        if(savedSearchId != null) {
            StateUtils stateUtils = new StateUtils();
            // Reads the first picture, so the ad must have at least one picture or get(0) throws.
            stateUtils.putSavedSearchThumbnail(savedSearchId, ad.getPictures().get(0).getAdListUrl());
        }
    }

    @Override
    protected boolean handleAdViewHolderClickLocally(RecyclerView.ViewHolder holder, Ad ad) {
        // Ad clicks are never handled in this fragment.
        return false;
    }

    @Override
    public String gaPageName() {
        return "SavedSearchResultsList";
    }
}
