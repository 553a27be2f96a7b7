package com.ebay.app.search.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyword suggestions of the JSON API: keywords completing what was typed, and categories the
 * typed keyword has ads in.
 */
public class RawPapiSearchSuggestions {

    public List<KeywordSuggestion> suggestions = new ArrayList<>();
    public List<CategorySuggestion> categorySuggestions = new ArrayList<>();

    public static class KeywordSuggestion {
        public String keyword;
    }

    public static class CategorySuggestion {
        public String categoryId;
        public String categoryName;
        public Integer count;
    }
}
