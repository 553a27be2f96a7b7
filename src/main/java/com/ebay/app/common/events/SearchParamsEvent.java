/*
 * Wraps one SearchParameters reference, stored as given without copying, for delivery as an event.
 */
package com.ebay.app.common.events;

import com.ebay.app.search.models.SearchParameters;

/**
 * Event carrying search parameters
 */
public class SearchParamsEvent {
    private SearchParameters params;

    public SearchParamsEvent (SearchParameters parameters) {
        this.params = parameters;
    }
}
