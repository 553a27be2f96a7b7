package com.ebay.app.common.models.mapping;

import android.text.TextUtils;

import com.ebay.app.common.models.AdSearchOptions;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import java.util.Collections;

/**
 * Applies the search that the server reports it ran to the parameters that asked for it, so a
 * redirected search (for example a keyword turned into a category) shows as such.
 */
public class AdSearchOptionsMapper {

    /**
     * The options' keyword, category, location and picture requirement replace the parameters'
     * ones; options that are missing or blank keep what the parameters had. Null options return
     * the parameters unchanged.
     */
    public SearchParameters updateSearchParameters(SearchParameters searchParameters, AdSearchOptions options) {
        if (options == null) {
            return searchParameters;
        }
        SearchParametersFactory.Builder builder = new SearchParametersFactory.Builder(searchParameters);
        if (options.getKeyword() != null) {
            builder.setKeyword(options.getKeyword());
        }
        if (!TextUtils.isEmpty(options.getCategoryId())) {
            builder.setCategoryId(options.getCategoryId());
        }
        if (!TextUtils.isEmpty(options.getLocationId())) {
            builder.setLocationIds(Collections.singletonList(options.getLocationId()));
        }
        builder.setRequireImages(options.isPictureRequired());
        return builder.build();
    }
}
