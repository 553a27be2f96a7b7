/*
 * Builds the home drawer entry from HomeActivity, its label and icon with no badge, then fills the
 * inherited analytics label and category.
 */
package com.ebay.app.common.models;

import com.ebay.app.R;
import com.ebay.app.home.activities.HomeActivity;

/**
 * The drawer entry that opens HomeActivity.
 */
public class HomeDrawerMenuItem extends DrawerMenuItem {
    public HomeDrawerMenuItem() {
        super(HomeActivity.class, R.string.Home, R.drawable.ic_home, BadgeType.NONE, 0);
        mAnalyticsLabelWhenNotLoggedIn = "Burger";
        mAnalyticsCategory = "Home";
    }
}
