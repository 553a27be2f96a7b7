package com.ebay.app.common.models;

/**
 * The search that the server actually ran for a search request: it may have changed the keyword,
 * category or location, for example to redirect a keyword to a category.
 */
public class AdSearchOptions {

    private String keyword;
    private String categoryId;
    private String locationId;
    private boolean pictureRequired;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public boolean isPictureRequired() {
        return pictureRequired;
    }

    public void setPictureRequired(boolean pictureRequired) {
        this.pictureRequired = pictureRequired;
    }
}
