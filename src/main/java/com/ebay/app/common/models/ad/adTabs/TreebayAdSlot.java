package com.ebay.app.common.models.ad.adTabs;

/**
 * A slot of search results that shows partner listings: the partner search to run and the URL
 * template of an item.
 */
public class TreebayAdSlot {

    private final String searchUrl;
    private final String itemUrl;

    public TreebayAdSlot(String searchUrl, String itemUrl) {
        this.searchUrl = searchUrl;
        this.itemUrl = itemUrl;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public String getItemUrl() {
        return itemUrl;
    }
}
