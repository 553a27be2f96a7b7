package com.ebay.app.search.browse.fragments;

import com.ebay.app.search.results.SearchResultsFragment;

/**
 * A subclass of SearchResultsFragment that includes a ACTION_BAR_TITLE argument
 */

public class ActionBarTitleFragment extends SearchResultsFragment {

    @Override
    public String getActionBarTitle() {
        // Falls back to an empty title when the ACTION_BAR_TITLE argument is absent.
        return hasActionBarTitleArg()
                ? getArguments().getString("com.ebay.app.ACTION_BAR_TITLE")
                : "";
    }
}
