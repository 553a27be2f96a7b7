/*
 * Builds the drawer entry for the favourites screen. It passes its activity, label, icon and no
 * badge to DrawerMenuItem, then sets the two inherited analytics fields.
 */
package com.ebay.app.common.models;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.favorites.activities.FavoritesActivity;

/**
 * The drawer entry that opens the user's favourite ads.
 */
public class FavoritesDrawerMenuItem extends DrawerMenuItem {
    public FavoritesDrawerMenuItem(Context context) {
        super(FavoritesActivity.class, R.string.Favorites, R.drawable.ic_favorite, BadgeType.NONE, 0);
        mAnalyticsLabelWhenNotLoggedIn = "Burger";
        mAnalyticsCategory = "Favorites";
    }
}
