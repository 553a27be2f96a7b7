/*
 * Wraps one SearchParameters reference, stored as given without copying, as an update event.
 */
package com.ebay.app.common.events;

import com.ebay.app.search.models.SearchParameters;

public class SearchParamsUpdate {
    private SearchParameters params;

    public SearchParamsUpdate(SearchParameters params) {
        this.params = params;
    }
}
