/*
 * Result that MapSearchActivity posts as a sticky event when it closes. It holds the search to
 * apply and, optionally, the ad that was selected on the map.
 */
package com.ebay.app.search.map.state;

import com.ebay.app.search.map.models.MapSelectedAdContext;
import com.ebay.app.search.models.SearchParameters;

public class MapSearchSelection {
    private SearchParameters searchParameters;
    /**
     * This is null when no ad was selected or the map fragment could not be found.
     */
    private MapSelectedAdContext selectedAdContext;

    public MapSearchSelection(SearchParameters searchParameters, MapSelectedAdContext selectedAdContext) {
        this.searchParameters = searchParameters;
        this.selectedAdContext = selectedAdContext;
    }

    public SearchParameters getSearchParameters() {
        return searchParameters;
    }

    public MapSelectedAdContext getSelectedAdContext() {
        return selectedAdContext;
    }

}
