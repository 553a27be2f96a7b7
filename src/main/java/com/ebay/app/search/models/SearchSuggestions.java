package com.ebay.app.search.models;

import com.ebay.app.common.models.Suggestion;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestions {
    /**
     * This field is public and mutable, so it can be changed or set to null from outside.
     */
    public ArrayList<Suggestion> suggestions;

    public SearchSuggestions() {
        suggestions = new ArrayList<>();
    }

    /**
     * Constructor that accepts a list of search suggestions.
     */
    public SearchSuggestions(final List<Suggestion> suggestions) {
        // The list is copied, and null gives an empty list.
        this.suggestions = new ArrayList<>();

        if (null != suggestions) {
            this.suggestions.addAll(suggestions);
        }
    }

    /**
     * Append a suggestion to any suggestions already in the list.
     */
    public void add(Suggestion suggestion){
        suggestions.add(suggestion);
    }

    /**
     * Inserts a suggestion at the given index.
     */
    public void add(int index, Suggestion suggestion){
        // An out-of-range index appends instead of throwing. With 3 items, index 5 or -1 adds the
        // suggestion at position 3. Index equal to size also appends.
        if(index<0 || index >=suggestions.size()) {
            //If index passed is invalid, fall back to add at end
            add(suggestion);
            return;
        }
        suggestions.add(index,suggestion);
    }

    /**
     * Gets the number of items in the suggestion list.
     */
    public int size() {
        return this.suggestions.size();
    }

    /**
     * returns only the keywords from the suggestions
     */
    public ArrayList<String> getKeywords() {
        ArrayList<String> keywords = new ArrayList<>();

        for (Suggestion suggestion : this.suggestions) {
            // One keyword per suggestion, in list order, nulls included.
            keywords.add(suggestion.getName());
        }

        return keywords;
    }

    /**
     * Gets the list of Suggestions.
     */
    public ArrayList<Suggestion> getSuggestions() {
        // This is the live list, so changes to it change this object.
        return this.suggestions;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof SearchSuggestions)) {
            return false;
        }

        SearchSuggestions that = (SearchSuggestions) o;
        // Equality depends on the suggestions and their order.
        return this.suggestions.equals(that.suggestions);
    }

    @Override
    public int hashCode() {
        return suggestions.hashCode();
    }
}
