package com.ebay.app.search.browse.events;

import com.ebay.app.search.models.SearchParameters;

/**
 * Captures the search parameters for launching the search results page.
 */

public class SearchLaunchEvent {

    /**
     * May be null. CategoryLandingScreenActivity ignores events without parameters.
     */
    private SearchParameters parameters;

    public SearchLaunchEvent(SearchParameters parameters) {
        this.parameters = parameters;
    }

    public SearchParameters getParameters() {
        return parameters;
    }

}
