/*
 * Decides whether the favorites sticky banner shows, combining a user setting with group A of the
 * FavoritesStickyBannerPercent test. The test config comes from a local override or from remote
 * config.
 */
package com.ebay.app.abTesting;

import com.ebay.app.abTesting.firebase.DeprecatedFirebaseAbTest;
import com.ebay.app.favorites.settings.FavoritesSettings;
import com.ebay.app.sponsoredAd.models.SponsoredAdModel;

public class FavoritesStickyBannerAbTest extends DeprecatedFirebaseAbTest {
    public FavoritesStickyBannerAbTest() {
        super("FavoritesStickyBannerPercent", DeprecatedFirebaseAbTest.TestGroup.A);
    }

    public boolean isFavoritesStickyBannerEnabled() {
        // Notify-enabled favorites settings show the banner whatever the test says. Otherwise
        // group A must have status ON or ON_TESTING.
        return FavoritesSettings.load().isNotifyEnabled() || isGroupA();
    }

    @Override
    public boolean usePtgValue(SponsoredAdModel adModel) {
        return false;
    }
}
