/*
 * Home screen configuration whose call-to-action opens the browse screen instead of posting an ad.
 * It has a fixed card list, a browse title and no header, and one eagerly created instance is
 * shared through getInstance.
 */
package com.ebay.app.home.layouts;

import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.home.models.HomeAppInfoWidget;
import com.ebay.app.home.models.PostCardWidget;
import com.ebay.app.home.models.BrowseCtaCard;
import com.ebay.app.home.models.RecentCategoryCardWidget;
import com.ebay.app.home.models.TransparentCard;
import com.ebay.app.home.models.HomeGalleryWidget;
import com.ebay.app.home.models.AdPerformanceCard;
import com.ebay.app.home.models.RecentSearchCardWidget;
import com.ebay.app.home.models.SavedSearchCardWidget;
import com.ebay.app.home.models.NearLocationCardWidget;
import com.ebay.app.home.models.FavoritesWidget;
import com.ebay.app.home.models.LandingScreenWidget;
import com.ebay.app.search.browse.activities.BrowseActivity;

import java.util.ArrayList;
import java.util.List;

public class BrowseHomeConfig extends HomeScreenConfig {

    private static BrowseHomeConfig instance = new BrowseHomeConfig();

    public static BrowseHomeConfig getInstance() {
        return instance;
    }

    @Override
    public View.OnClickListener getOnClickListener(){
        // A new listener on each call. On click it resolves the hosting NavigationDrawerActivity
        // from the view's context and does nothing if there is none; otherwise it logs the
        // BrowseCTA analytics action and then navigates.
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
        // Builds fresh widget objects on every call, so each caller gets its own list, which keeps
        // this insertion order.
        List<LandingScreenWidget> list = new ArrayList<LandingScreenWidget>();
        list.add(new PostCardWidget());
        list.add(new BrowseCtaCard());
        list.add(new RecentCategoryCardWidget());
        list.add(new NearLocationCardWidget());
        list.add(new HomeGalleryWidget());
        list.add(new AdPerformanceCard());
        list.add(new RecentSearchCardWidget());
        list.add(new SavedSearchCardWidget());
        list.add(new FavoritesWidget());
        list.add(new HomeAppInfoWidget());
        list.add(new TransparentCard());
        return list;
    }

    @Override
    public int getTitleRes(){
        // Replaces the post-an-ad title that the base class returns.
        return R.string.gg_home_browse_categories;

    }

    @Override
    public boolean showsHeader(){
        // Overrides the base default of true, so this configuration reports no header.
        return false;
    }
}
