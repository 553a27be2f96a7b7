/*
 * Paged ad list adapter for recommended-ad lists. It adds no behavior of its own: the constructor
 * passes the fragment, repository, display type and activation mode unchanged to
 * PagedAdListAdapter.
 */
package com.ebay.app.recommendations.adapters;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.PagedAdListAdapter;
import com.ebay.app.common.fragments.BaseAdListFragment;
import com.ebay.app.common.profile.AdRepository;

public class RecommendedRecyclerViewAdapter extends PagedAdListAdapter {

    public RecommendedRecyclerViewAdapter(BaseAdListFragment adListFragment,
            AdRepository adRepository,
            AdListRecyclerViewAdapter.DisplayType displayType,
            BaseRecyclerViewAdapter.ActivationMode activationMode) {
        super(adListFragment, adRepository, displayType, activationMode);
    }
}
