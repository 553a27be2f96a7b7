package com.ebay.app.home.layouts;

import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.home.models.HomeAppInfoWidget;
import com.ebay.app.home.models.HomeBannerWidget;
import com.ebay.app.home.models.HomeCategoriesWidget;
import com.ebay.app.home.models.HomeCategoryCardsWidget;
import com.ebay.app.home.models.HomeFooterWidget;
import com.ebay.app.home.models.HomeGalleryWidget;
import com.ebay.app.home.models.HomeMyAdsWidget;
import com.ebay.app.home.models.HomeRecentlyViewedWidget;
import com.ebay.app.home.models.HomeSavedSearchesWidget;
import com.ebay.app.home.models.HomeTopAdsWidget;
import com.ebay.app.home.models.HomeWatchlistWidget;
import com.ebay.app.home.models.LandingScreenWidget;
import com.ebay.app.search.browse.activities.BrowseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Home config that shows the full widget set, hides the header, and sends the call-to-action
 * button to browsing instead of posting.
 */
public class BrowseHomeConfig extends HomeScreenConfig {

    /**
     * Created eagerly and shared by all callers.
     */
    private static BrowseHomeConfig instance = new BrowseHomeConfig();

    public static BrowseHomeConfig getInstance() {
        return instance;
    }

    @Override
    public View.OnClickListener getOnClickListener(){
        // Builds a new listener on every call. It does nothing when the view's context does not
        // resolve to an app activity.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationDrawerActivity activity = MiscUtils.findAppActivity((v.getContext()));
                if(activity != null) {
                    new AnalyticsBuilder()
                            .setCategoryName("Homepage")
                            .setLabel("BrowseCTA")
                            .trackSecondaryAction("HomePageButtonClicked");
                    activity.gotoActivity(BrowseActivity.class);

                }


            }
        };

    }

    @Override
    public List<LandingScreenWidget> getWidgets() {
        // A new list is built on every call, so callers may modify it. Entries keep the order in
        // which they are added.
        List<LandingScreenWidget> list = new ArrayList<LandingScreenWidget>();
        list.add(new HomeBannerWidget());
        list.add(new HomeCategoriesWidget());
        list.add(new HomeCategoryCardsWidget());
        list.add(new HomeTopAdsWidget());
        list.add(new HomeGalleryWidget());
        list.add(new HomeMyAdsWidget());
        list.add(new HomeRecentlyViewedWidget());
        list.add(new HomeSavedSearchesWidget());
        list.add(new HomeWatchlistWidget());
        list.add(new HomeAppInfoWidget());
        list.add(new HomeFooterWidget());
        return list;
    }

    @Override
    public int getTitleRes(){
        return R.string.gg_home_browse_categories;

    }

    @Override
    public boolean showsHeader(){
        return false;
    }
}
