/*
 * Turns the JSON suggestions into SearchSuggestions in two passes. The output holds all keyword
 * suggestions first, then one entry for each category suggestion.
 */
package com.ebay.app.search.models.mapping;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.models.Suggestion;
import com.ebay.app.search.models.RawPapiSearchSuggestions;
import com.ebay.app.search.models.SearchSuggestions;

/**
 * Reads the keyword suggestions of the JSON API: the keywords, then the categories, each under
 * the first suggested keyword (or its own name when there is none).
 */
public class PapiSearchSuggestionsMapper implements Mapper<SearchSuggestions, RawPapiSearchSuggestions> {

    @Override
    public SearchSuggestions mapFromRaw(RawPapiSearchSuggestions raw) {
        SearchSuggestions suggestions = new SearchSuggestions();
        // A null answer gives empty suggestions, never null.
        if (raw == null) {
            return suggestions;
        }
        // Only the first non-null keyword is kept; entries with a null keyword are neither added
        // nor taken as first.
        String firstKeyword = null;
        if (raw.suggestions != null) {
            for (RawPapiSearchSuggestions.KeywordSuggestion suggestion : raw.suggestions) {
                if (suggestion.keyword != null) {
                    if (firstKeyword == null) {
                        firstKeyword = suggestion.keyword;
                    }
                    suggestions.add(new Suggestion(suggestion.keyword, null));
                }
            }
        }
        if (raw.categorySuggestions != null) {
            for (RawPapiSearchSuggestions.CategorySuggestion category : raw.categorySuggestions) {
                // Given keywords ["bike", "bike helmet"] and one category Sport, the output is
                // ("bike"), ("bike helmet"), then ("bike", Sport's id); with no keywords the
                // category's own name is used. The count is not read.
                String name = firstKeyword != null ? firstKeyword : category.categoryName;
                suggestions.add(new Suggestion(name, category.categoryId));
            }
        }
        return suggestions;
    }
}
