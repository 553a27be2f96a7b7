/*
 * Base for loaders of per-category counts. It holds an executor, a category manager, a location
 * manager and an API service, either injected or defaulted to a single-thread executor and the
 * shared singletons. accumulateChildCounts turns the children's counts into the current category's
 * count.
 */
package com.ebay.app.common.profile;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.location.LocationManager;
import com.ebay.core.logging.Logger;

import java.util.Hashtable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/* Base class containing shared data or functionality used in category histograms */
public abstract class CategoryHistogramLoader {

    private static final String LOG_TAG = Logger.tagFor(CategoryHistogramLoader.class);
    protected Executor executor;
    protected CategoryManager categories;
    protected LocationManager locationManager;
    protected ApiService settings;

    public CategoryHistogramLoader() {
        this(Executors.newSingleThreadExecutor(), CategoryManager.getInstance(), LocationManager.getInstance(), ApiRepositoryImpl.getDefault());
    }

    public CategoryHistogramLoader(final Executor executor, final CategoryManager categories, final LocationManager locationManager, final ApiService settings) {
        this.executor = executor;
        this.categories = categories;
        this.locationManager = locationManager;
        this.settings = settings;
    }

    /**
     * Overwrites the current category's bin with the sum of its children's bins, which hold
     * decimal strings. Example: children A "3" and B "5", with C missing, give "8"; C is logged
     * and skipped. A null id returns early, because Hashtable.put rejects a null key.
     */
    protected void accumulateChildCounts(final Hashtable<String, String> categoryBins) {
        final Category currentCategory = categories.getCurrentCategory();
        if (currentCategory.getId() == null) {
            return;
        }

        int total = 0;
        for (final Category child : currentCategory.getChildren()) {
            final String catId = child.getId();
            if (categoryBins.get(catId) != null) {
                total += Integer.parseInt(categoryBins.get(catId));
            } else {
                Logger.logWarning(LOG_TAG, "histogram: cannot find category '" + catId + "'");
            }
        }

        final String currentId = categories.getCurrentCategory().getId();
        categoryBins.put(currentId, Integer.toString(total));
    }
}
