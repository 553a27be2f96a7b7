package com.ebay.app.externalPartner.models;

/**
 * Holds a partner listing's slot in the result list until the partner search answers; index is
 * the slot's place among the partner results. The id and pictures are filled in when the result
 * for that index arrives.
 */
public class TreebayAdPlaceholder extends TreebayAd {
    private final int index;
    private boolean loaded = true;

    public TreebayAdPlaceholder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
