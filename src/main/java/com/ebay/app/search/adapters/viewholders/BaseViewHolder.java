/*
 * Base RecyclerView view holder whose subclasses fill their item view from one search item through
 * bind.
 */
package com.ebay.app.search.adapters.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<SearchItemType> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(SearchItemType searchItem);
}
