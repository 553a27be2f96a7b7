/*
 * Generic adapter for search list rows with an optional loading footer and load-more trigger. The
 * adapter keeps its own copy of the items, and each change method sends the matching RecyclerView
 * notification. The footer row sits at index items.size() while more items are available. Binding
 * near the end calls loadMoreListener, and the caller then appends results through appendItems.
 */
package com.ebay.app.search.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.adapters.AdActionListener;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.search.adapters.viewholders.BaseViewHolder;
import com.ebay.app.search.adapters.viewholders.GenericViewHolder;
import com.ebay.app.search.savedSearch.fragments.BaseSavedSearchListFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchListRecyclerViewAdapter<SearchItemType> extends BaseRecyclerViewAdapter {

    public enum DisplayType {
        SEARCH_LIST_ROW,
        LOADING_INDICATOR
    }
    protected BaseRecyclerViewAdapter.ItemInteractionListener listener;
    private List<SearchItemType> items;
    private AdActionListener loadMoreListener;
    protected Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder<SearchItemType>) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer layout is inflated for every view type. Subclasses that show real rows need
        // to override this.
        return createLoadingViewHolder(parent, viewType);
    }

    public SearchListRecyclerViewAdapter(Activity context, BaseSavedSearchListFragment fragment, List<SearchItemType> items, ActivationMode activationMode) {
        this((Context)context, (ItemInteractionListener) fragment, items, activationMode);
    }

    /**
     * A null list is rejected here, because setItems iterates over it.
     */
    public SearchListRecyclerViewAdapter(Context context, ItemInteractionListener adapterListener, List<SearchItemType> items, ActivationMode activationMode) {
        super(activationMode);

        if (items == null) {
            throw new IllegalArgumentException("List<SearchItemType> must not be null");
        }
        this.context = context;
        this.listener = adapterListener;
        setItems(items);
    }

    public BaseViewHolder<SearchItemType> createLoadingViewHolder(ViewGroup parent, int viewType) {
        View loadingIndicator = LayoutInflater.from(context).inflate(R.layout.loading_more_footer, parent, false);
        return new GenericViewHolder<SearchItemType>(loadingIndicator);
    }

    public void bindViewHolder(BaseViewHolder<SearchItemType> holder, int position) {
        // Loading starts five rows before the end. With a count of 20, binding position 15 calls
        // onAction. Because this runs on every bind of that position, scrolling back over it calls
        // onAction again.
        if (loadMoreListener != null && position == getItemCount() - 5) {
            loadMoreListener.onAction();
        }

        // Positions past the data, such as the footer, are bound with null.
        if (position < items.size()) {
            holder.bind(items.get(position));
        }
        else {
            holder.bind(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position becomes the loading indicator, and only while canLoadMore() is
        // true.
        return canLoadMore() && position == getItemCount() - 1 ? DisplayType.LOADING_INDICATOR.ordinal() : DisplayType.SEARCH_LIST_ROW.ordinal();
    }

    @Override
    protected List<SearchItemType> getDataList() {
        return items;
    }

    public void removeItem(SearchItemType item) {
        // The index is read before removal, because afterwards it can no longer be found. If the
        // item is absent, remove returns false and nothing is notified.
        int index = this.items.indexOf(item);
        if (items.remove(item)) {
            notifyItemRemoved(index);
        }
    }

    public void insertItem(int index, SearchItemType item) {
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void clearItems() {
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    protected void setItems(List<SearchItemType> items) {
        // Elements are copied into the adapter's own list, so the caller's list is not stored.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        else if (this.items.size() > 0) {
            this.items.clear();
        }

        for (SearchItemType searchResult : items) {
            this.items.add(searchResult);
        }
        notifyDataSetChanged();
    }

    public void appendItems(List<SearchItemType> items) {
        int currentSize = this.items.size();
        for (SearchItemType savedSearch : items) {
            this.items.add(savedSearch);
        }
        // New rows start at the old size. For example, 10 items plus 5 more notifies insertions at
        // 10 through 14.
        notifyItemRangeInserted(currentSize, items.size());
    }

    public void setLoadMoreListener(AdActionListener adActionListener) {
        this.loadMoreListener = adActionListener;
    }

    @Override
    public void setMoreItemsAvailable(boolean moreItemsAvailable) {
        // Only a real change to the flag moves the footer, which sits at index items.size(), so
        // repeated calls do not notify twice.
        if (mMoreItemsAvailable != moreItemsAvailable) {
            mMoreItemsAvailable = moreItemsAvailable;
            if (mMoreItemsAvailable) {
                notifyItemInserted(items.size());
            }
            else {
                notifyItemRemoved(items.size());
            }
        }
    }

    public void updateItems(List<SearchItemType> items) {
        // Each incoming item replaces the first stored item that equals it. Items with no match
        // are ignored and not added.
        for (SearchItemType item : items) {
            int index = this.items.indexOf(item);
            if (index >= 0) {
                this.items.set(index, item);
                notifyItemChanged(index);
            }
        }
    }

    public SearchItemType getItem(int position) {
        return (position >= 0 && position < getActualItemCount() ? items.get(position) : null);
    }
}
