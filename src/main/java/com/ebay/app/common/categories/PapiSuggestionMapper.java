/*
 * Turns the suggested category ids in a RawPapiCategoryList into suggestions by looking each id up
 * in the CategoryManager tree. The names therefore come from the locally held categories rather
 * than from the raw response.
 */
package com.ebay.app.common.categories;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.categories.models.CategorySuggestionList;
import com.ebay.app.common.categories.models.RawPapiCategoryList;
import com.ebay.app.common.models.Suggestion;

public class PapiSuggestionMapper implements Mapper<CategorySuggestionList, RawPapiCategoryList> {

    @Override
    public CategorySuggestionList mapFromRaw(RawPapiCategoryList raw) {
        return toSuggestions(raw);
    }

    private CategoryManager manager;

    public PapiSuggestionMapper() {
        this(CategoryManager.getInstance());
    }

    /**
     * This protected constructor lets a different manager be supplied.
     */
    protected PapiSuggestionMapper(CategoryManager manager) {
        this.manager = manager;
    }

    public CategorySuggestionList toSuggestions(RawPapiCategoryList rawCategories) {

        CategorySuggestionList suggestions = new CategorySuggestionList();
        if (rawCategories != null && rawCategories.getSuggestedCategoryIds() != null) {
            for (String categoryId : rawCategories.getSuggestedCategoryIds()) {
                Category category = (Category) manager.getItem(categoryId);

                // Only ids that resolve to a category with the same id are kept. An id for which
                // getItem returns some other category is skipped.
                if (category.getId().equals(categoryId)) {
                    suggestions.add(new Suggestion(category.getName(), category.getId()));
                }
            }
        }

        return suggestions;
    }
}
