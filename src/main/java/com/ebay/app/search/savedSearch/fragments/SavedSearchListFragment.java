/*
 * Shows the user's saved searches, loaded page by page through SavedSearchManager, whose total
 * count decides paging and the empty state. Loads start in onResume at an offset equal to the
 * number of items already shown. Results come back on searchCallback and are hopped to the UI
 * thread, then appended, or they replace the list when a refresh is in progress. Manager listeners
 * are registered in pairs: insert/removal between onStart and onStop, and results between onResume
 * and onPause. Multi-select rows feed a delete action with an undo snackbar. Tapping a row opens
 * its results screen, and analytics events are sent for views, clicks and deletes.
 */
package com.ebay.app.search.savedSearch.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.app.R;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.AdActionListener;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.ApiErrorListener;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.search.adapters.SearchListRecyclerViewAdapter;
import com.ebay.app.search.cache.SearchRepositoryCache;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.savedSearch.activities.SavedSearchAdListActivity;
import com.ebay.app.search.savedSearch.adapters.SavedSearchRecyclerAdapter;
import com.ebay.app.search.savedSearch.manager.SavedSearchListeners;
import com.ebay.app.search.savedSearch.manager.SavedSearchManager;
import com.ebay.app.search.savedSearch.models.SavedSearch;
import com.ebay.app.search.savedSearch.models.SavedSearchList;

import java.util.ArrayList;
import java.util.List;

public class SavedSearchListFragment extends BaseSavedSearchListFragment<SavedSearch>
        implements AdActionListener, BaseDialogFragment.ButtonClickListener, SavedSearchListeners.InsertListener, SavedSearchListeners.RemovalListener {

    /**
     * Set when a next-page request starts. It is cleared when results are appended or an error
     * arrives, which stops duplicate page requests.
     */
    private boolean loadingMore = false;
    /**
     * While true, the next successful load clears the adapter before appending, so a refresh
     * replaces the list instead of extending it.
     */
    private boolean refreshing;

    /**
     * Receives the manager's updated list and replaces all adapter items on the UI thread. It is
     * skipped if the adapter is missing or the fragment has no activity.
     */
    private SavedSearchListeners.ResultsListener resultsListener = new SavedSearchListeners.ResultsListener() {
        @Override
        public void onSavedSearchResultsUpdated(final SavedSearchList response) {
            Activity activity = getActivity();

            if (mRecyclerAdapter != null && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((SearchListRecyclerViewAdapter<SavedSearch>) mRecyclerAdapter).updateItems(response.searches);
                    }
                });
            }
        }
    };

    /**
     * Callbacks for page loads. Both paths re-check isAdded inside the runnable, because the
     * fragment may be detached by the time the UI thread runs it.
     */
    private SavedSearchListeners.LoadListener searchCallback = new SavedSearchListeners.LoadListener() {
        @Override
        public void onSearchesLoaded(final SavedSearchList response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        handleSearchResults(response);
                    }
                }
            });
        }

        @Override
        public void onApiError(final ApiErrorCode errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        // Clearing both flags lets the next scroll-triggered page load or
                        // pull-to-refresh start again after a failure.
                        loadingMore = false;
                        refreshing = false;
                        handleError(errorCode);
                    }
                }
            });
        }
    };

    /**
     * Only the clear happens immediately. The append is posted to the RecyclerView, but
     * updateEmptyState reads the manager's total rather than the adapter, so it can run before the
     * append lands.
     */
    private void handleSearchResults(SavedSearchList response) {
        if (refreshing) {
            clearAdapter();
        }
        appendSearchResults(response);
        updateEmptyState();
        hideProgressBar();
    }

    /**
     * Used for delete requests. Unlike searchCallback it calls handleError directly on whatever
     * thread reports the error.
     */
    private ApiErrorListener errorCallback = new ApiErrorListener() {
        @Override
        public void onApiError(final ApiErrorCode errorCode) {
            if (isAdded())
                handleError(errorCode);
        }
    };

    @Override
    public void onStop() {
        // Deregistering here mirrors the registration in onStart, so the manager stops calling
        // back into a stopped fragment.
        SavedSearchManager.removeRemovalListener(this);
        SavedSearchManager.removeInsertListener(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        SavedSearchManager.addInsertListener(this);
        SavedSearchManager.addRemovalListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so the adapter already exists when onCreateView attaches it to the
        // RecyclerView.
        mRecyclerAdapter = createAdapter(new ArrayList<SavedSearch>());
    }

    @Override
    public void onPause() {
        super.onPause();

        SavedSearchManager.removeResultsListener(resultsListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        SavedSearchManager.addResultsListener(resultsListener);
        // Runs on every resume, using the current item count as the offset. For example, returning
        // with 20 items shown requests from offset 20.
        loadSavedSearches();
        trackSavedSearchesView();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    public SavedSearchRecyclerAdapter createAdapter(List<SavedSearch> savedSearches) {
        // MULTIPLE lets several rows be activated at once for batch deletion. Load-more events
        // reach onAction.
        SavedSearchRecyclerAdapter adapter = new SavedSearchRecyclerAdapter(this, savedSearches, BaseRecyclerViewAdapter.ActivationMode.MULTIPLE);
        adapter.setLoadMoreListener(this);
        return adapter;
    }

    @Override
    protected int getEmptyLayoutId() {
        return R.layout.saved_search_no_searches;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Delete
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.saved_search_context_menu, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.deleteSavedSearch) {

            final List<SavedSearch> deletedSearches = ((SearchListRecyclerViewAdapter<SavedSearch>) mRecyclerAdapter).getActivatedItems();

            // With nothing selected, the code skips both the delete and clearActivations below.
            if (deletedSearches.size() == 0) {
                return super.onActionItemClicked(mode, item);
            }

            // Passes 3500 ms to the manager as the undo window for the deletion.
            deleteSavedSearches(deletedSearches, 3500L);
        }

        // Clears the selection after any action item, whether or not a delete was issued.
        mRecyclerAdapter.clearActivations();
        return super.onActionItemClicked(mode, item);
    }


    private void showDeleteUndoSnackbar(final List<SavedSearch> deletedSearches) {
        // The plural form and the count argument both come from the number of deleted searches.
        mSnackbar = ViewUtils.makeSnackbar(rootView, getResources().getQuantityString(R.plurals.DeleteSavedSearchSnackbar, deletedSearches.size(), deletedSearches.size()), 0)
                .setAction(getString(R.string.Undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SavedSearchManager.getInstance().undoDelete();
                        trackDeleteCancel(deletedSearches);
                    }
                });

        mSnackbar.show();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Searches
    ///////////////////////////////////////////////////////////////////////////

    private void updateEmptyState() {
        // Uses the manager's server total, not the adapter size, so an unfinished page does not
        // count as empty.
        if (getTotalSearchCount() == 0) {
            showNoSearches();
        } else {
            showSearchList();
        }
    }

    private void trackSavedSearchesView() {
        // The page index is the item count divided by the page size of 20. For example, 45 loaded
        // items gives page 2.
        new AnalyticsBuilder()
                .setSearchDetails(null, null, null,
                        mRecyclerAdapter.getActualItemCount() / 20,
                        Integer.toString(20),
                        MiscUtils.formatFloat(Integer.toString(getTotalSearchCount())), null, null)
                .track("HomeSaved");
    }

    private void loadSavedSearches() {
        // The progress bar appears only for the very first load, and not on top of a blocking
        // progress bar.
        if (mRecyclerAdapter.getActualItemCount() == 0 && !isBlockingProgressBarVisible()) {
            showProgressBar();
        }

        // The current item count is the offset, so each call fetches the page after what is
        // already shown.
        SavedSearchManager.getInstance().loadSavedSearches(mRecyclerAdapter.getActualItemCount(), searchCallback);
    }

    private void appendSearchResults(final SavedSearchList response) {
        // Posting defers the flag resets and the append until the RecyclerView's queued work runs,
        // rather than mutating the adapter mid-layout.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                loadingMore = false;
                refreshing = false;
                ((SearchListRecyclerViewAdapter<SavedSearch>) mRecyclerAdapter).appendItems(response.searches);
                ((SearchListRecyclerViewAdapter<SavedSearch>) mRecyclerAdapter).setMoreItemsAvailable(((SearchListRecyclerViewAdapter<SavedSearch>) mRecyclerAdapter).getActualItemCount() < getTotalSearchCount());
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Refresh
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onRefresh() {
        // Dismissing the undo snackbar before reloading keeps it from outliving the list it refers
        // to.
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }

        showProgressBar();
        refreshSearches();
    }

    protected void refreshSearches() {
        // The flag must be set before the load so handleSearchResults clears old rows. The manager
        // is reset and reloaded from offset 0.
        refreshing = true;
        SavedSearchManager.getInstance().reset();
        SavedSearchManager.getInstance().loadSavedSearches(0, searchCallback);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Paging
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onAction() {
        // Ignores load-more while a page is already in flight, or when every search is already
        // shown.
        if (!loadingMore && mRecyclerAdapter.getActualItemCount() < getTotalSearchCount()) {
            loadingMore = true;
            requestNextPage();
        }
    }

    private void requestNextPage() {
        if (mRecyclerAdapter.getActualItemCount() < getTotalSearchCount()) {
            loadSavedSearches();
        }
    }

    private int getTotalSearchCount() {
        return SavedSearchManager.getInstance().getTotalCount();
    }

    private void clearAdapter() {
        // Also turns off the load-more row until the next append recomputes it.
        mRecyclerAdapter.clearItems();
        mRecyclerAdapter.setMoreItemsAvailable(false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Item Click
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(int position) {
        SavedSearch savedSearch = mRecyclerAdapter.getItem(position);

        trackSavedSearchClick(savedSearch);
        openSavedSearch(savedSearch, position);
    }

    private void openSavedSearch(SavedSearch savedSearch, int position) {
        hideProgressBar();

        SearchParameters parameters = SearchParametersFactory.getInstance().createSearchParameters(savedSearch.getSearchUrl());

        // A search with new results marks its cached repository stale, so the results screen does
        // not show old data. The row's flag is then cleared and only that row is redrawn.
        if (savedSearch.hasNewResults()) {
            new SearchRepositoryCache().getRepository(parameters).markCacheStale();

            savedSearch.setHasNewResults(false);
            mRecyclerAdapter.notifyItemChanged(position);
        }

        // These extras are wrapped in a Bundle under "args" for SavedSearchAdListActivity.
        Bundle args = new Bundle();
        args.putString("com.ebay.app.ACTION_BAR_TITLE", savedSearch.getTitle());
        args.putParcelable("search-parameters", parameters);
        args.putString("SavedSearchId", savedSearch.getId());
        args.putBoolean("IS_SAVED_SEARCH", true);

        Intent intent = new Intent(getActivity(), SavedSearchAdListActivity.class);
        intent.putExtra("args", args);
        startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Deletion
    ///////////////////////////////////////////////////////////////////////////

    private void deleteSavedSearches(List<SavedSearch> deletedSearches, long snackBarLength) {
        showDeleteUndoSnackbar(deletedSearches);
        trackDeleteBegin(deletedSearches);
        SavedSearchManager.getInstance().deleteWithUndo(deletedSearches, snackBarLength, errorCallback);

        // Sends the Apptentive event only when the config allows editing.
        if (AppConfig.instanceOf().isEditAllowed()) {
            Apptentive.engage(getActivity(), "Save_Search_Delete");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Error
    ///////////////////////////////////////////////////////////////////////////

    private void handleError(ApiErrorCode errorCode) {
        hideProgressBar();

        // A network failure opens a retry dialog, a session timeout sends the user to login with a
        // message, and every other code opens a generic error dialog.
        if (errorCode == ApiErrorCode.NETWORK_FAILURE_ERROR && isAdded()) {
            startNetworkFailureDialog();
        } else if (errorCode == ApiErrorCode.SESSION_TIMEOUT_ERROR) {
            gotoLoginActivity(null, getString(com.ebay.app.R.string.SessionTimeoutMessage));
        } else {
            showErrorDialog(null, null, null, null);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Analytics
    ///////////////////////////////////////////////////////////////////////////

    private void trackDeleteCancel(List<SavedSearch> deletedSearches) {
        // Sends one event per search. Category and location come from the search URL's query
        // parameters and fall back to the current category and location when absent.
        for (SavedSearch search : deletedSearches) {
            Uri searchUri = Uri.parse(search.getSearchUrl());
            String categoryId = MiscUtils.defaultIfNull(searchUri.getQueryParameter("categoryId"), CategoryManager.getCurrentCategoryId());
            String locationId = MiscUtils.defaultIfNull(searchUri.getQueryParameter("locationId"), LocationManager.getCurrentLocationId());
            new AnalyticsBuilder()
                    .setPageName("HomeSaved")
                    .setCategory(categoryId)
                    .setLocation(locationId)
                    .trackSecondaryAction("SavedSearchDeleteCancel");
        }
    }

    private void trackSavedSearchClick(SavedSearch savedSearch) {
        Uri searchUri = Uri.parse(savedSearch.getSearchUrl());
        String categoryId = MiscUtils.defaultIfNull(searchUri.getQueryParameter("categoryId"), CategoryManager.getCurrentCategoryId());
        String locationId = MiscUtils.defaultIfNull(searchUri.getQueryParameter("locationId"), LocationManager.getCurrentLocationId());
        // A missing "q" parameter is reported as an empty search term.
        String searchTerm = MiscUtils.defaultIfNull(searchUri.getQueryParameter("q"), "");

        new AnalyticsBuilder()
                .setPageName("HomeSaved")
                .setCategory(categoryId)
                .setLocation(locationId)
                .appendLabel("searchTerm=" + searchTerm)
                .trackSecondaryAction("SavedSearchClick");
    }

    private void trackDeleteBegin(List<SavedSearch> deletedSearches) {
        // Mirrors trackDeleteCancel, but records the start of the deletion for each search.
        for (SavedSearch search : deletedSearches) {
            Uri searchUri = Uri.parse(search.getSearchUrl());
            String categoryId = MiscUtils.defaultIfNull(searchUri.getQueryParameter("categoryId"), CategoryManager.getCurrentCategoryId());
            String locationId = MiscUtils.defaultIfNull(searchUri.getQueryParameter("locationId"), LocationManager.getCurrentLocationId());
            new AnalyticsBuilder()
                    .setPageName("HomeSaved")
                    .setCategory(categoryId)
                    .setLocation(locationId)
                    .trackSecondaryAction("SavedSearchDeleteBegin");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Insert / Removal
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onSearchRemoved(SavedSearch search) {
        ((SearchListRecyclerViewAdapter<SavedSearch>) mRecyclerAdapter).removeItem(search);
        // Removals pushed by the manager update the list and may switch to the empty view.
        updateEmptyState();
    }

    @Override
    public void onSearchInserted(SavedSearch savedSearch, int position) {
        ((SearchListRecyclerViewAdapter<SavedSearch>) mRecyclerAdapter).insertItem(position, savedSearch);
        // Inserts the search at the index the manager reports, then re-checks the empty state so
        // the list becomes visible again.
        updateEmptyState();
    }
}
