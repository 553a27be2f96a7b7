package com.ebay.app.common.models;

import com.ebay.app.common.models.ad.Ad;

/**
 * The header placed in search results ahead of the ads found beyond the searched area: how many
 * ads the search found locally and how many more around it.
 */
public class ExtendedSearchInfo extends Ad {

    private final int totalExtendedResults;
    private final int totalLocalResults;

    public ExtendedSearchInfo(int totalExtendedResults, int totalLocalResults) {
        this.totalExtendedResults = totalExtendedResults;
        this.totalLocalResults = totalLocalResults;
    }

    public int getTotalExtendedResults() {
        return totalExtendedResults;
    }

    public int getTotalLocalResults() {
        return totalLocalResults;
    }

    @Override
    public AdProvider getAdProvider() {
        return AdProvider.EXTENDED_SEARCH_INFO;
    }
}
