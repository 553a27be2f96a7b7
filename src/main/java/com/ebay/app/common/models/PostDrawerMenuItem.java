/*
 * Builds the post-ad drawer entry from PostActivity, its label and icon with no badge, then fills
 * the inherited analytics label and category.
 */
package com.ebay.app.common.models;

import com.ebay.app.R;
import com.ebay.app.postAd.activities.PostActivity;

/**
 * The drawer entry that opens PostActivity.
 */
public class PostDrawerMenuItem extends DrawerMenuItem {
    public PostDrawerMenuItem() {
        super(PostActivity.class, R.string.Post, R.drawable.ic_post, BadgeType.NONE, 0);
        mAnalyticsLabelWhenNotLoggedIn = "Burger";
        mAnalyticsCategory = "PostAd";
    }
}
