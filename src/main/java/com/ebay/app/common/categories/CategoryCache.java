/*
 * Configures the generic JsonFileCache to store the Category tree under the cache name "category",
 * with isLocalized returning true. The TypeToken lets Gson deserialize the stored JSON back into a
 * Category.
 */
package com.ebay.app.common.categories;

import com.ebay.app.common.JsonFileCache;
import com.ebay.app.common.categories.models.Category;
import com.ebay.core.logging.Logger;
import com.google.gson.reflect.TypeToken;

public class CategoryCache extends JsonFileCache<Category> {

    private static final String tag = Logger.tagFor(CategoryCache.class);

    @Override
    public TypeToken<Category> getTypeToken() {
        return TypeToken.get(Category.class);
    }

    @Override
    public String getLogTag() {
        return tag;
    }

    @Override
    public String getCacheName() {
        return "category";
    }

    @Override
    public boolean isLocalized() {
        return true;
    }
}
