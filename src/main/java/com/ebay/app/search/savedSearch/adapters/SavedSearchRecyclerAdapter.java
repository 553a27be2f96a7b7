/*
 * RecyclerView adapter for saved-search lists built on SearchListRecyclerViewAdapter, where each
 * view type is an ordinal of DisplayType. SEARCH_LIST_ROW rows are inflated from
 * saved_search_list_row and wrapped by the overridable createSavedSearchViewHolder. Every other
 * type falls through to the parent's holders. The default row holder is
 * SavedSearchAlertViewHolder, and subclasses such as LimitedSavedSearchAdapter swap in a plainer
 * holder.
 */
package com.ebay.app.search.savedSearch.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.search.adapters.SearchListRecyclerViewAdapter;
import com.ebay.app.search.adapters.viewholders.BaseViewHolder;
import com.ebay.app.search.savedSearch.adapters.viewholders.SavedSearchAlertViewHolder;
import com.ebay.app.search.savedSearch.adapters.viewholders.SavedSearchViewHolder;
import com.ebay.app.search.savedSearch.fragments.SavedSearchListFragment;
import com.ebay.app.search.savedSearch.models.SavedSearch;

import java.util.List;

public class SavedSearchRecyclerAdapter extends SearchListRecyclerViewAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sends every holder creation through createLoadingViewHolder so its type switch decides
        // for all rows.
        return createLoadingViewHolder(parent, viewType);
    }

    /**
     * Passes the fragment's activity as context and the fragment itself on to the four-argument
     * constructor.
     */
    public SavedSearchRecyclerAdapter(SavedSearchListFragment activityContext, List<SavedSearch> items, ActivationMode activationMode) {
        this(activityContext.getActivity(), activityContext, items, activationMode);
    }

    public SavedSearchRecyclerAdapter(Activity activity, SavedSearchListFragment activityContext, List rowItems, ActivationMode activationMode) {
        super(activity, activityContext, rowItems, activationMode);
    }

    public SavedSearchRecyclerAdapter(Context context, ItemInteractionListener itemClickListener, List items, ActivationMode activationMode) {
        super(context, itemClickListener, items, activationMode);
    }

    @Override
    public BaseViewHolder<SavedSearch> createLoadingViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<SavedSearch> viewHolder;
        // viewType must be a valid DisplayType ordinal; any other value makes values()[viewType]
        // throw ArrayIndexOutOfBoundsException.
        switch (DisplayType.values()[viewType]) {
            case SEARCH_LIST_ROW:
                View view = LayoutInflater.from(this.context).inflate(R.layout.saved_search_list_row, parent, false);
                viewHolder = createSavedSearchViewHolder(view);
                break;
            default:
                viewHolder = super.createLoadingViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    /**
     * Subclass hook for the row holder; the default adds alert details to the second line.
     */
    protected SavedSearchViewHolder createSavedSearchViewHolder(View view) {
        return new SavedSearchAlertViewHolder(view, listener, this);
    }
}
