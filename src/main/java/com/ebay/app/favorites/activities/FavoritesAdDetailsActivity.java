/*
 * Shows ad details as its parent does, but supplies the watchlist cache singleton as the
 * repository the ads come from.
 */
package com.ebay.app.favorites.activities;

import com.ebay.app.common.adDetails.activities.VipAdDetailsActivity;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.favorites.cache.WatchlistCache;

public class FavoritesAdDetailsActivity extends VipAdDetailsActivity {

    @Override
    public AdRepository getRepository() {
        return WatchlistCache.getInstance();
    }

}
