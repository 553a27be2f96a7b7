/*
 * Home card listing the signed-in user's saved searches. On attach, it asks SavedSearchManager to
 * load the searches with this card as listener and tells the limited list adapter to load as well;
 * signed-out users get SKIP. The load callbacks set the state: an empty list gives SKIP, a
 * non-empty one READY_TO_DISPLAY, and an API error ERROR. An item tap opens that saved search's ad
 * list with data read from the manager's snapshot at the tapped position. View-all opens the saved
 * search screen.
 */
package com.ebay.app.home.models;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.home.layouts.HomeLayout;
import com.ebay.app.home.layouts.SavedSearchHomeLayout;
import com.ebay.app.search.savedSearch.adapters.LimitedSavedSearchAdapter;
import com.ebay.app.search.savedSearch.activities.SavedSearchActivity;
import com.ebay.app.search.savedSearch.activities.SavedSearchAdListActivity;
import com.ebay.app.search.savedSearch.manager.SavedSearchListeners;
import com.ebay.app.search.savedSearch.manager.SavedSearchManager;
import com.ebay.app.search.savedSearch.models.SavedSearch;
import com.ebay.app.search.savedSearch.models.SavedSearchList;
import com.ebay.app.userAccount.UserAccountManager;

/**
 * Saved Search Card
 */
public class SavedSearchCardWidget extends CardWidget implements SavedSearchListeners.LoadListener {
    /**
     * A lazily created controller kept apart from the inherited adapter field, so onDestroy
     * releases it separately.
     */
    private SavedSearchHomeLayout savedSearchAdapter;

    @Override
    public RecyclerView.Adapter createRecyclerAdapter(Context context) {
        // Gets the adapter from the shared controller, passing this card as the item listener;
        // this creates the controller first if needed.
        return createSavedSearchController(context);
    }

    @Override
    public HomeLayout createController(Context context) {
        return getSavedSearchAdapter(context);
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.gg_saved_searches);
    }

    @Override
    public String getViewAllText(Context context) {
        return context.getString(R.string.SeeAllOfYourSavedSearches);
    }

    public SavedSearchHomeLayout getSavedSearchAdapter(Context context) {
        if (savedSearchAdapter == null) {
            savedSearchAdapter = new SavedSearchHomeLayout(context);
        }

        return savedSearchAdapter;
    }

    public LimitedSavedSearchAdapter createSavedSearchController(Context context) {
        return getSavedSearchAdapter(context).createSavedSearchAdapter(this);
    }

    @Override
    public Bundle getItemArgs(int position) {
        Bundle args = super.getItemArgs(position);
        // Reads whatever the manager holds now. A null snapshot leaves only the position in the
        // bundle.
        SavedSearchList savedSearchList = SavedSearchManager.getInstance().getSnapshot();
        if (savedSearchList != null) {
            // The tapped position is used directly as an index into the snapshot's list of
            // searches.
            SavedSearch savedSearch = savedSearchList.searches.get(position);
            args.putString("SavedSearchId", savedSearch.getId());
            args.putBoolean("IS_SAVED_SEARCH", true);
            args.putParcelable("search-parameters", savedSearch.getSearchParameters());
            args.putString("com.ebay.app.ACTION_BAR_TITLE", savedSearch.getName());
        }
        return args;
    }

    @Override
    public Class<?> getDetailsActivityClass() {
        return SavedSearchAdListActivity.class;
    }

    @Override
    protected Class<?> getListActivityClass() {
        return SavedSearchActivity.class;
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.SAVED_SEARCHES_CARD;
    }

    private SavedSearchManager getSavedSearchManager() {
        return SavedSearchManager.getInstance();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (UserAccountManager.getInstance().isLoggedIn()) {
            // This card is the listener for this load, so its result arrives through
            // onSearchesLoaded or onApiError.
            getSavedSearchManager().loadSavedSearches(0, this);
            LimitedSavedSearchAdapter savedSearchListAdapter = createSavedSearchController(context);
            if (savedSearchListAdapter != null) {
                savedSearchListAdapter.loadSavedSearches();
            }
        } else {
            updateState(State.SKIP);
        }
    }

    @Override
    public void onDestroy(Context context) {
        // Destroys the saved search controller before the parent clears its own adapter field.
        if (savedSearchAdapter != null) {
            savedSearchAdapter.destroy();
            savedSearchAdapter = null;
        }
        super.onDestroy(context);
    }

    @Override
    public void onSearchesLoaded(SavedSearchList result) {
        // For example, zero saved searches hide the card with SKIP, and one or more make it ready.
        updateState((result.searches.isEmpty()) ? State.SKIP : State.READY_TO_DISPLAY);
    }

    @Override
    public void onApiError(ApiErrorCode error) {
        updateState(State.ERROR);
    }

    @Override
    public String getTrackingName() {
        return "SavedSearchCard";
    }
}
