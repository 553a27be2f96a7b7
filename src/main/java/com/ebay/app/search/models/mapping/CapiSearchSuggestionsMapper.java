/*
 * Turns the XML suggestions into SearchSuggestions, one Suggestion per entry that has a keyword,
 * carrying its category id when it has a category.
 */
package com.ebay.app.search.models.mapping;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.models.Suggestion;
import com.ebay.app.search.models.RawCapiSearchSuggestions;
import com.ebay.app.search.models.SearchSuggestions;

/**
 * Reads the keyword suggestions of the XML API: a keyword alone, or a keyword in a category.
 */
public class CapiSearchSuggestionsMapper implements Mapper<SearchSuggestions, RawCapiSearchSuggestions> {

    @Override
    public SearchSuggestions mapFromRaw(RawCapiSearchSuggestions raw) {
        SearchSuggestions suggestions = new SearchSuggestions();
        // A null answer or list gives empty suggestions, never null.
        if (raw == null || raw.suggestions == null) {
            return suggestions;
        }
        for (RawCapiSearchSuggestions.AdSuggestion suggestion : raw.suggestions) {
            // Entries without a keyword are skipped; suggestion type and count are never read.
            if (suggestion.keyword == null) {
                continue;
            }
            // A keyword with no category gets a null category id.
            String categoryId = suggestion.category != null ? suggestion.category.id : null;
            suggestions.add(new Suggestion(suggestion.keyword, categoryId));
        }
        return suggestions;
    }
}
