/*
 * Chip for the selected category, a hierarchical item whose default value and removability come
 * from the category manager acting as item provider. With no value, the fixed category resource
 * string is shown.
 */
package com.ebay.app.search.chips.models;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.profile.HierarchicalRepository;
import com.ebay.app.common.utils.AppInstance;

public class CategoryChip extends HierarchicalChip<Category> {

    private static final RefineSourceId SOURCE = new RefineSourceId(RefineSourceId.Type.CATEGORY, null);

    public CategoryChip() {
        super();
    }

    public CategoryChip(Category value) {
        super(value);
    }

    @Override
    public HierarchicalRepository<Category> getItemProvider() {
        // Returns the shared manager, which the no-argument parent constructor queries for the
        // current category.
        return CategoryManager.getInstance();
    }

    @Override
    public RefineSourceId getSourceId() {
        return SOURCE;
    }

    @Override
    public String getDefaultLabel() {
        return AppInstance.getInstance().getString(R.string.Category);
    }
}
