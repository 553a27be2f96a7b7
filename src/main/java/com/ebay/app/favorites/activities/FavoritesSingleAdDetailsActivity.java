package com.ebay.app.favorites.activities;

import com.ebay.app.common.activities.SingleAdDetailsActivity;

/**
 * Shows one watched ad opened from a watchlist notification; its parent is the watchlist.
 */
public class FavoritesSingleAdDetailsActivity extends SingleAdDetailsActivity {
}
