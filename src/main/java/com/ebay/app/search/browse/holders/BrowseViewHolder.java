package com.ebay.app.search.browse.holders;

import android.view.View;

import com.ebay.app.home.adapters.viewHolders.BaseViewHolder;
import com.ebay.app.search.browse.widgets.BaseLandingWidget;

/**
 * Base holder for browse cards, typed by the widget it shows; each subclass fills its views from
 * that widget in bind.
 */
public abstract class BrowseViewHolder<T extends BaseLandingWidget> extends BaseViewHolder {

    public BrowseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T widget);
}
