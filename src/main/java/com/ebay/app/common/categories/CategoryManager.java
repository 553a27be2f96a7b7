/*
 * Holds the app's category tree as a process-wide singleton built on HierarchicalRepository, wired
 * to a CategoryCache, a single-thread executor and a CategoryFetcher. This subclass supplies the
 * validity check for fetched trees, a childless root as the default, and aliases for item lookups.
 * clear() also drops the singleton, so the next getInstance() builds a fresh manager with a new
 * cache, executor and fetcher.
 */
package com.ebay.app.common.categories;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.HierarchicalItem;
import com.ebay.app.common.profile.HierarchicalRepository;
import com.ebay.app.common.utils.AppInstance;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CategoryManager extends HierarchicalRepository<Category> {

    private static final String tag = "e";
    private static CategoryManager instance;

    @Override
    protected boolean accept(Category newItem) {
        return isValidCategory(newItem);
    }

    @Override
    protected Category fetchDefault() {
        return createRootCategory();
    }

    /**
     * This package-private constructor takes the collaborators directly. The private constructor
     * supplies the defaults.
     */
    CategoryManager(CategoryCache cache, Executor executor, CategoryFetcher fetcher) {
        super(cache, executor, fetcher);
    }

    private CategoryManager() {
        this(new CategoryCache(), Executors.newSingleThreadExecutor(), new CategoryFetcher());
    }

    /**
     * The method is synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager();
        }

        return instance;
    }

    public static String getCurrentCategoryId() {
        return getInstance().getCurrentItem().getId();
    }

    @Override
    protected String getLogTag() {
        return tag;
    }

    @Override
    public void clear() {
        super.clear();
        instance = null;
    }

    /**
     * Return a root category with no children.
     *
     * @return the default root Category
     */
    protected Category createRootCategory() {
        // The default root has id "0", an empty id name and location level -1, and it has no
        // children.
        return new Category(null, "0", getRootCategoryName(), "", -1);
    }

    private String getRootCategoryName() {
        // Falls back to the literal "All Ads" when AppInstance has no instance.
        return AppInstance.getInstance() != null ? AppInstance.getInstance().getString(R.string.AllAds) : "All Ads";
    }

    @Override
    protected void onItemsChanged() {
        // nothing to do
    }

    @Override
    protected void onCurrentChanged() {
        // nothing to do
    }

    protected boolean isValidCategory(Category category) {
        return category.getChildren().size() != 0 && !TextUtils.isEmpty(category.getName())
                && !TextUtils.isEmpty(category.getId());
    }

    /** Same as getItem. */
    public Category getCategory(String id) {
        return getItem(id);
    }

    /** Same as getItem. */
    public Category getCategoryById(String id) {
        return getItem(id);
    }

    /** Same as getItem. */
    public Category findCategory(String id) {
        return getItem(id);
    }

    /** Same as resolveId: the id that a category filter starts from. */
    public String getFilterCategory(String id) {
        return resolveId(id);
    }

    /** Same as getCurrentItem. */
    public Category getCurrentCategory() {
        return getCurrentItem();
    }

    /** Same as getItemCount. */
    public int getCategoryCount() {
        return getItemCount();
    }

    /** The root of the category tree (all categories). */
    public Category getHomeCategory() {
        return getItem(getCurrentCategoryId());
    }

    /**
     * Stores the id under "LastSearchedCategory" in a private preferences file. apply() persists
     * asynchronously.
     */
    public void saveLastSearchedCategory(String categoryId) {
        AppInstance ebay = AppInstance.getInstance();
        SharedPreferences.Editor edit = ebay.getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).edit();
        edit.putString("LastSearchedCategory", categoryId);
        edit.apply();
    }

    public boolean isDescendantOf(String categoryId) {
        // A null id returns false without a lookup. Otherwise the result is what equalsOrHasParent
        // gives for the value of adPostCallbacks().
        return categoryId != null && getItem(categoryId).equalsOrHasParent(AppConfig.instanceOf().adPostCallbacks());
    }
}
