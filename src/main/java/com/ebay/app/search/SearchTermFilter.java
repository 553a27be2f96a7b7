/*
 * Tells whether a search text matches one of the configured redirect keywords; the check runs only
 * when that config includes the autos category id.
 */
package com.ebay.app.search;

import android.text.TextUtils;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.config.CategoryLandingConfig;

import java.util.Set;

public class SearchTermFilter {

    private final AppConfig config;
    private final CategoryLandingConfig termsConfig;

    public SearchTermFilter() {
        this(AppConfig.instanceOf(), AppConfig.instanceOf().getSomeConfig());
    }

    protected SearchTermFilter(AppConfig config, CategoryLandingConfig termsConfig) {
        this.config = config;
        this.termsConfig = termsConfig;
    }

    public boolean isBlocked(final String searchText) {
        return isEnabled() && containsBlockedTerm(searchText);
    }

    private boolean isEnabled() {
        return termsConfig.hasCategory(config.getAutosCategoryId());
    }

    private Set<String> getBlockedTerms() {
        return termsConfig.getRedirectKeywords();
    }

    /**
     * Null or empty text is never blocked. Otherwise the normalized text must equal a whole
     * keyword in the set: " Red, Car " becomes "red car" and matches only the keyword "red car".
     */
    private boolean containsBlockedTerm(String searchText) {
        if (!TextUtils.isEmpty(searchText)) {
            String term = normalizeTerm(searchText);
            return getBlockedTerms().contains(term);
        }

        return false;
    }

    // Removes commas, converts to lower case and trims the search text for comparison.
    private String normalizeTerm(String searchText) {
        return searchText.replace(",", "").toLowerCase().trim();
    }

}
