/*
 * Browse configuration that keeps the inherited widgets and browse click action but supplies a
 * fixed set of feed categories. Its own eagerly built instance is reached through getFeedInstance,
 * because the inherited static getInstance still returns the BrowseHomeConfig instance.
 */
package com.ebay.app.home.layouts;

import com.ebay.app.R;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.DefaultCategoryIconProvider;
import com.ebay.app.home.models.FeedCategory;

import java.util.Arrays;
import java.util.List;

public class FeedHomeConfig extends BrowseHomeConfig{
    private static FeedHomeConfig instance = new FeedHomeConfig();

    public static FeedHomeConfig getFeedInstance(){
        return instance;
    }

    @Override
    public List<FeedCategory> getCategoryEntries(){
        // Four fixed category ids, each paired with the icon looked up by the same id and a string
        // resource, then a last entry with an empty id and a fixed drawable. Arrays.asList returns
        // a fixed-size list.
        FeedCategory cars = new FeedCategory("64", DefaultCategoryIconProvider.get().get("64"), AppInstance.getInstance().getString(R.string.FeedCategoryCars));
        FeedCategory realEstate = new FeedCategory("30", DefaultCategoryIconProvider.get().get("30"), AppInstance.getInstance().getString(R.string.FeedCategoryRealEstate));
        FeedCategory jobs = new FeedCategory("36", DefaultCategoryIconProvider.get().get("36"), AppInstance.getInstance().getString(R.string.FeedCategoryJobs));
        FeedCategory classifieds = new FeedCategory("20", DefaultCategoryIconProvider.get().get("20"), AppInstance.getInstance().getString(R.string.FeedCategoryServices));
        FeedCategory more = new FeedCategory("", R.drawable.cat0, AppInstance.getInstance().getString(R.string.CategoryMore));
        return Arrays.asList(cars, realEstate, jobs, classifieds, more);
    }
}
