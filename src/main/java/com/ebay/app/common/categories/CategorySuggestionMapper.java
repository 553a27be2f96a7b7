/*
 * Flattens a RawCapiCategoryList into category suggestions, one per top-level raw category in list
 * order, each pairing its name with its id. Nested children are not visited.
 */
package com.ebay.app.common.categories;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.categories.models.CategorySuggestionList;
import com.ebay.app.common.categories.models.RawCapiCategory;
import com.ebay.app.common.categories.models.RawCapiCategoryList;
import com.ebay.app.common.models.Suggestion;

public class CategorySuggestionMapper implements Mapper<CategorySuggestionList, RawCapiCategoryList> {

    @Override
    public CategorySuggestionList mapFromRaw(RawCapiCategoryList raw) {
        return toSuggestions(raw);
    }

    public CategorySuggestionList toSuggestions(RawCapiCategoryList rawCategories) {
        CategorySuggestionList suggestions = new CategorySuggestionList();
        // A null list or a null topCategories yields an empty suggestion list, never null.
        if (rawCategories != null && rawCategories.topCategories != null) {
            for (RawCapiCategory rawCategory : rawCategories.topCategories) {
                suggestions.add(new Suggestion(rawCategory.mName, rawCategory.mId));
            }
        }
        return suggestions;
    }
}
