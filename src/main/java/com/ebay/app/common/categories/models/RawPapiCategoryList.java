/*
 * Gson model holding the category ids read from the suggestedCategories JSON key.
 */
package com.ebay.app.common.categories.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RawPapiCategoryList {
    @Expose
    @SerializedName("suggestedCategories")
    private ArrayList<String> categoryIds;

    /**
     * Returns the stored list itself, which is null when the key was absent.
     */
    public ArrayList<String> getSuggestedCategoryIds() {
        return categoryIds;
    }
}
