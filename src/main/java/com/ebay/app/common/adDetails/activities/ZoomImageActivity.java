/*
 * Hosts a ZoomImageFragment that shows an ad's images full screen. createIntent packs the ad, the
 * starting image position, the search context, the page name and flags describing the calling
 * screen under "args". getSponsoredAdInfo builds the sponsored listing request for the gallery
 * placement from those same arguments.
 */
package com.ebay.app.common.adDetails.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.ZoomImageFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.myAds.activities.MyAdsAdDetailsActivity;
import com.ebay.app.postAd.activities.PreviewAdDetailsActivity;
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement;
import com.ebay.app.sponsoredAd.models.SponsoredAdModel;

public class ZoomImageActivity extends NavigationDrawerActivity {

    /**
     * The FromMyAds and FromVipPreview flags come from the caller's class, so callers must pass
     * the real activity they run in.
     */
    public static Intent createIntent(Activity activity, Ad currentAd, String query, String categoryId, String locationId, int imagePosition, String gaPageName) {
        Bundle args = new Bundle();
        args.putParcelable("currentAd", currentAd);
        args.putInt("position", imagePosition);
        args.putString("q", query);
        args.putString("categoryId",categoryId);
        args.putString("locationId",locationId);
        args.putBoolean("FromMyAds", activity instanceof MyAdsAdDetailsActivity);
        args.putBoolean("FromVipPreview", activity instanceof PreviewAdDetailsActivity);
        args.putString("gaPageName", gaPageName);

        Intent intent = new Intent(AppInstance.getInstance(), ZoomImageActivity.class);
        intent.putExtra("args", args);

        return intent;
    }

    @Override
    protected int getActivityLayoutResId() {
        return R.layout.zoom_image_activity;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected boolean atTopLevelScreen() {
        return false;
    }

    @Override
    protected BaseFragment getInitialFragment() {
        BaseFragment fragment = new ZoomImageFragment();
        Bundle args = getArguments();
        if(args!=null)
            fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateActionBarTitle();
    }

    /**
     * The bar is set up only when a toolbar exists, and the title is refreshed right after the
     * display options are applied.
     */
    @Override
    protected void configureSupportActionBar() {
        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
                actionBar.setHomeButtonEnabled(isHomeButtonEnabled());
                actionBar.setDisplayShowTitleEnabled(isShowTitleEnabled());
                updateActionBarTitle();
            }
        }
    }

    public String getGaPageName() {
        return getArguments().getString("gaPageName");
    }

    /**
     * Partner ads get a model built with the category and location ids; all other ads, including a
     * null one, use the placement and ad only. Promoted non-partner ads also get the ad's public
     * website link as search text.
     */
    public SponsoredAdModel getSponsoredAdInfo(boolean forPromotedAds) {
        Ad currentAd = getArguments().getParcelable("currentAd");
        // This will generate the Sponsored listing
        SponsoredAdModel sponsoredAdInfo;
        if (currentAd != null && currentAd.isTreebayAd()) {
            sponsoredAdInfo = new SponsoredAdModel(currentAd, SponsoredAdPlacement.VIP_GALLERY,
            getArguments().getString("categoryId"), getArguments().getString("locationId"));
        } else {
            sponsoredAdInfo = new SponsoredAdModel(SponsoredAdPlacement.VIP_GALLERY, currentAd);
        }
        String listingTitle = getListingTitle(currentAd);
        sponsoredAdInfo.setEncodedQuery(listingTitle);
        if (forPromotedAds && currentAd != null && !currentAd.isTreebayAd()) {
            sponsoredAdInfo.setSearchText(currentAd.getLinks().get("self-public-website"));
        }
        return sponsoredAdInfo;
    }

    /**
     * A partner ad is matched by its own title, while other ads reuse the search query passed in
     * the "q" argument.
     */
    private String getListingTitle(Ad currentAd) {
        if (currentAd != null && currentAd.isTreebayAd()) {
            return currentAd.getTitle();
        } else {
            return getArguments().getString("q");
        }
    }

}
