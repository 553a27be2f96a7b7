package com.ebay.app.search.parameters;

import com.ebay.app.search.models.SearchParameters;

/**
 * Interface definition of a callback to be invoke when search parameters change.
 */
public interface SearchParametersListener {
    /**
     * Callback method triggered when search parameters change and notified via
     * {@link SearchParametersBroadcaster}
     *
     * @param searchParameters The updated search parameters.
     */
    void onSearchParametersChanged(SearchParameters searchParameters);
}
