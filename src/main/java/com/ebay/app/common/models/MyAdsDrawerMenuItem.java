/*
 * Builds the my-ads drawer entry from MyAdsActivity, its label and icon with no badge, then fills
 * the inherited analytics label and category.
 */
package com.ebay.app.common.models;

import com.ebay.app.R;
import com.ebay.app.myAds.activities.MyAdsActivity;

/**
 * The drawer entry that opens MyAdsActivity.
 */
public class MyAdsDrawerMenuItem extends DrawerMenuItem {
    public MyAdsDrawerMenuItem() {
        super(MyAdsActivity.class, R.string.MyAds, R.drawable.ic_my_ads, BadgeType.NONE, 0);
        mAnalyticsLabelWhenNotLoggedIn = "Burger";
        mAnalyticsCategory = "MyAds";
    }
}
