package com.ebay.app.common.categories.models;

import com.ebay.app.common.models.Suggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories suggested for an ad title, best first.
 */
public class CategorySuggestionList {

    private final List<Suggestion> suggestions = new ArrayList<>();

    public void add(Suggestion suggestion) {
        suggestions.add(suggestion);
    }

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }
}
