/*
 * Shows at most limit saved searches, with no paging, no row animation and activation mode NONE,
 * so rows get no long-press listener. loadSavedSearches asks the SavedSearchManager singleton to
 * load, with this adapter as the listener. A successful result is applied on the UI thread of the
 * activity found from the context. An API error empties the list. Rows use the plain
 * SavedSearchViewHolder, so the second line shows the category rather than alert details.
 */
package com.ebay.app.search.savedSearch.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.search.savedSearch.adapters.viewholders.SavedSearchViewHolder;
import com.ebay.app.search.savedSearch.manager.SavedSearchListeners;
import com.ebay.app.search.savedSearch.manager.SavedSearchManager;
import com.ebay.app.search.savedSearch.models.SavedSearchList;

import java.util.ArrayList;

public class LimitedSavedSearchAdapter  extends SavedSearchRecyclerAdapter implements SavedSearchListeners.LoadListener {
    private int limit;

    public LimitedSavedSearchAdapter(Context context, ItemInteractionListener listener, int limit) {
        // Starts with an empty list; items arrive only through the load callbacks below.
        super(context, listener, new ArrayList(), ActivationMode.NONE);
        this.limit = limit;
    }

    public void loadSavedSearches() {
        getSavedSearchService().loadSavedSearches(0, this);
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    @Override // com.ebay.app.search.savedSearch.adapters.SavedSearchRecyclerAdapter
    protected SavedSearchViewHolder createSavedSearchViewHolder(View view) {
        return new SavedSearchViewHolder(view, this.listener, this);
    }

    @Override
    protected boolean shouldShowAnimation() {
        return false;
    }

    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        // Caps the visible count without trimming the stored list: 7 items with a limit of 3 shows
        // 3, and 2 items shows 2.
        return itemCount >= this.limit ? this.limit : itemCount;
    }

    private SavedSearchManager getSavedSearchService() {
        return SavedSearchManager.getInstance();
    }

    @Override // com.ebay.app.search.savedSearch.manager.SavedSearchListeners.LoadListener
    public void onSearchesLoaded(final SavedSearchList savedSearchList) {
        // If the context cannot be resolved to an Activity, the loaded list is dropped and the
        // items stay as they were.
        Activity activity = MiscUtils.findActivity(this.context);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LimitedSavedSearchAdapter.this.setItems(savedSearchList.searches);
                }
            });
        }
    }

    @Override // com.ebay.app.search.savedSearch.manager.SavedSearchListeners.LoadListener
    public void onApiError(ApiErrorCode apiErrorCode) {
        // Runs setItems directly on the calling thread, unlike the success path, which posts to
        // the UI thread.
        setItems(new ArrayList());
    }
}
