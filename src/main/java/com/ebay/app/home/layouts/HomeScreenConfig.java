/*
 * Base home screen configuration: which widgets and colours to show, what the main call-to-action
 * does, and which ads loader and category entries to use. getCurrentConfig reads the active
 * configuration from AppConfig, and getDefaultConfig returns a built-in subclass with no widgets.
 * It also keeps a queue of pending CategoryCard widgets. sortPendingWidgets fills the queue from
 * the remote config category list, ordered by search histogram count, and callers take cards from
 * the front with popNextWidget and check progress with containsAllPending.
 */
package com.ebay.app.home.layouts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ebay.app.R;
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager;
import com.ebay.app.abTesting.firebase.FirebaseConfigWrapper;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.exceptions.SearchHistogramNotLoadedException;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.DefaultCategoryIconProvider;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.home.AbstractHomeAdsLoader;
import com.ebay.app.home.HomeAdsLoader;
import com.ebay.app.home.models.CategoryCard;
import com.ebay.app.home.models.FeedAdsLoadingWidget;
import com.ebay.app.home.models.FeedCategory;
import com.ebay.app.home.models.HomeFeedHeaderWidget;
import com.ebay.app.home.models.LandingScreenWidget;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.search.cache.SearchHistogramCache;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.core.logging.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class HomeScreenConfig {

    /**
     * Built when the class loads. Its getWidgets returns an empty list, and everything else uses
     * the base defaults.
     */
    private static HomeScreenConfig defaultInstance = new DefaultHomeConfig();

    /**
     * Empty until sortPendingWidgets runs; popNextWidget removes from the front, so cards come out
     * in sorted order.
     */
    protected List<CategoryCard> pendingWidgets = new ArrayList<>();

    public static HomeScreenConfig getCurrentConfig(){
        return AppConfig.instanceOf().getHomeConfig();
    }

    public static HomeScreenConfig getDefaultConfig(){
        return defaultInstance;
    }

    public View.OnClickListener getOnClickListener(){
        return HomeScreenConfig::openPostAd;
    }

    private static void openPostAd(View v) {
        NavigationDrawerActivity activity = MiscUtils.findAppActivity((v.getContext()));
        if(activity != null) {
            // Two analytics actions are sent with the same label before the post screen opens.
            new AnalyticsBuilder()
                    .setCategoryName("Homepage")
                    .setLabel("PostCTA")
                    .trackSecondaryAction("HomePageButtonClicked");
            new AnalyticsBuilder()
                    .setCategoryName("Homepage")
                    .setLabel("PostCTA")
                    .trackSecondaryAction("PostAdCTAClicked");

            // The label travels inside a nested Bundle under the "args" extra.
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing PostActivity in the
            // task rather than stacking another one on top.
            Intent intent = new Intent(activity, PostActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("defaultGaLabel", "PostCTA");
            intent.putExtra("args", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    public abstract List<LandingScreenWidget> getWidgets();

    public boolean supportsRefresh(){
        return true;
    }

    public boolean isVisible(){
        return true;
    }

    public int getPrimaryDarkColor(Context context){
        return  ContextCompat.getColor(context, R.color.primaryDark);
    }

    public int getPrimaryColor(Context context){
        return  ContextCompat.getColor(context, R.color.primary);
    }

    public int getTextPrimaryColor(Context context){
        return  ContextCompat.getColor(context, R.color.textPrimaryLightBackground);
    }

    public List<LandingScreenWidget> getDefaultWidgets(){
        List<LandingScreenWidget> list = new ArrayList<LandingScreenWidget>();
        HomeFeedHeaderWidget headerWidget = new HomeFeedHeaderWidget();
        list.add(headerWidget);
        // Fresh objects on each call: a header followed by one loading widget.
        list.add(new FeedAdsLoadingWidget(false, 0));
        return list;
    }


    public void sortPendingWidgets(){
        // Replaces any cards still pending, so calling this again restarts the queue from the full
        // config list.
        pendingWidgets = buildWidgetList();
        // Each sort gets a new comparator, so its cached search parameters last only for this one
        // sort.
        Collections.sort(pendingWidgets, new HomeWidgetComparator());
    }

    public boolean containsAllPending(List<LandingScreenWidget> items){
        // True when nothing is pending and false when items is null while cards remain; otherwise
        // it reports whether items holds every pending card.
        return pendingWidgets.size() == 0 || (items != null && items.containsAll(pendingWidgets));
    }

    public CategoryCard popNextWidget(){
        // Returns null once the queue is empty.
        return pendingWidgets.size() > 0 ? pendingWidgets.remove(0) : null;
    }

    public int sizeOf(List<LandingScreenWidget> items){
        // Null and empty lists both count as 0.
        return (items == null || items.size() == 0) ? 0 : items.size();
    }

    private List<CategoryCard> buildWidgetList(){
        String stateUtilCategoryId = new StateUtils().getBrowseCategoryId();
        List<String> categoryIds = getCategoryIdsFromConfig();
        List<CategoryCard> cards = new ArrayList<>();
        for(String categoryId : categoryIds) {
            // Skips empty ids and the category currently set for browse, compared ignoring case.
            // For example, config ids "x", "", "Y" with browse id "y" yield only a card for "x".
            if(!StringUtils.equalsIgnoreCase(categoryId, stateUtilCategoryId) && !TextUtils.isEmpty(categoryId)) {
                cards.add(new CategoryCard(categoryId));
            }
        }

        return cards;
    }

    private List<String> getCategoryIdsFromConfig() {
        FirebaseConfigWrapper config = FirebaseRemoteConfigManager.getConfig();
        // The remote config key holds the ids as one comma-separated value, which is split into a
        // list.
        return config.getStringCsvAsList("csvHomePageCategoryIDsForCards", "");
    }

    public int getMaxItems(){
        return 1000000;
    }

    public AbstractHomeAdsLoader createHomeAdsLoader(){
        // A new HomeAdsLoader on every call, so loaders are not shared between callers.
        return new HomeAdsLoader();
    }

    public List<FeedCategory> getCategoryEntries(){
        // The id returned by getCurrentCategoryId becomes the first entry, with its icon and name
        // looked up by that id. The "more" entry carries an empty id.
        String categoryId = CategoryManager.getCurrentCategoryId();
        FeedCategory categoryOne = new FeedCategory(categoryId, DefaultCategoryIconProvider.get().get(categoryId), ((Category) CategoryManager.getInstance().getItem(categoryId)).getName());
        FeedCategory categoryMore = new FeedCategory("", R.drawable.icon_info, AppInstance.getInstance().getString(R.string.CategoryMore));
        return Arrays.asList(categoryOne, categoryMore);
    }

    public int getTitleRes(){
        return R.string.gg_home_post_an_ad;
    }

    public boolean showsHeader(){
        return true;
    }

    public boolean isCollapsible(){
        return false;
    }

    private static class DefaultHomeConfig extends HomeScreenConfig {

        @Override
        public List<LandingScreenWidget> getWidgets() {
            return new ArrayList<>();
        }
    }

    /**
     * Raw Comparator: compare casts both arguments to CategoryCard, which holds because
     * buildWidgetList adds only CategoryCard objects.
     */
    private static class HomeWidgetComparator implements Comparator {
        private SearchParameters searchParams;

        @Override
        public int compare(Object o1, Object o2) {
            return compareByHistogram((CategoryCard)o1, (CategoryCard)o2);
        }

        public int compareByHistogram(CategoryCard item1, CategoryCard item2) {
            int count1 = 0;
            int count2 = 0;

            try {
                count1 = SearchHistogramCache.getInstance().getHistogramCount(getSearchParameters(), item1.getCategoryId());
                count2 = SearchHistogramCache.getInstance().getHistogramCount(getSearchParameters(), item2.getCategoryId());
            } catch (SearchHistogramNotLoadedException e) {
                // counts not yet read stay 0 when the histogram isn't loaded
            }

            // The reversed subtraction sorts highest count first: counts 5 and 12 give 12 - 5 = 7,
            // so item2 goes first. If the first lookup throws, both counts stay 0 and the pair
            // compares equal. Collections.sort is stable, so such cards keep their config order.
            return count2 - count1;
        }

        public SearchParameters getSearchParameters(){
            // The first call builds parameters for the getCurrentCategoryId category. Later calls keep
            // those parameters and only refresh the location ids from the cached location.
            if(searchParams == null)
                searchParams = new SearchParametersFactory.Builder().setCategoryId(CategoryManager.getCurrentCategoryId()).setLocationIds(LocationManager.getInstance().getSelectedLocationIds()).build();
            else {
                searchParams = new SearchParametersFactory.Builder(searchParams).setLocationIds(LocationManager.getInstance().getSelectedLocationIds()).build();
            }
            return searchParams;
        }
    }
}
