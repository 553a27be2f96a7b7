package com.ebay.app.postAd.events;

/**
 * A category chosen in the category dialog, and whether it was one of the suggested categories.
 */
public class CategorySelectedEvent {
    private final String categoryId;
    private final boolean suggestionSelected;

    public CategorySelectedEvent(String categoryId, boolean suggestionSelected) {
        this.categoryId = categoryId;
        this.suggestionSelected = suggestionSelected;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public boolean isSuggestionSelected() {
        return suggestionSelected;
    }
}
