package com.ebay.app.search.models;

/**
 * Represents origin (from where a search is initiated)
 */

public enum SearchOrigin {
    /**
     * Renaming or reordering constants changes their name() and ordinal() values.
     */
    SELLER_CAROUSEL, LANDING_PAGE_STRIPE, SRP, POA_ORGANIC, POA_ADMARKT, SAVED_SEARCH
}
