package com.ebay.app.search.savedSearch.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's saved searches; totalCount is the number of saved searches in all pages.
 */
public class SavedSearchList {

    public List<SavedSearch> searches = new ArrayList<>();

    public int totalCount;
}
