package com.ebay.app.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ETags of the category and location trees last fetched, sent back so the server answers
 * "not modified" when they did not change; null when none is stored.
 */
public class ETagPrefs {

    private static final String PREFS_NAME = "ETagPrefs";
    private static final String KEY_CATEGORIES = "categoriesETag";
    private static final String KEY_LOCATIONS = "locationsETag";

    private SharedPreferences prefs() {
        return AppInstance.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getCategoriesETag() {
        return prefs().getString(KEY_CATEGORIES, null);
    }

    public void setCategoriesETag(String eTag) {
        prefs().edit().putString(KEY_CATEGORIES, eTag).apply();
    }

    public String getLocationsETag() {
        return prefs().getString(KEY_LOCATIONS, null);
    }

    public void setLocationsETag(String eTag) {
        prefs().edit().putString(KEY_LOCATIONS, eTag).apply();
    }
}
