/*
 * Decides whether the search-results sticky banner shows, combining group A of the
 * SrpStickyBannerPercent test with sponsored-ad config and screen size.
 */
package com.ebay.app.abTesting;

import com.ebay.app.abTesting.firebase.DeprecatedFirebaseAbTest;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2;
import com.ebay.app.sponsoredAd.models.SponsoredAdModel;

public class SrpStickyBannerAbTest extends DeprecatedFirebaseAbTest {
    public SrpStickyBannerAbTest() {
        super("SrpStickyBannerPercent", DeprecatedFirebaseAbTest.TestGroup.A);
    }

    public boolean isSrpStickyBannerEnabled() {
        // All four checks must pass: group A is active, interstitial ads are enabled, native
        // sponsored ads are enabled, and the screen is not classed as small. A small screen turns
        // the banner off even when the test and ads are on.
        return isGroupA() && SponsoredAdConfig2.getInstance().isInterstitialEnabled() && SponsoredAdConfig2.getInstance().isNativeEnabled() && !MiscUtils.isSmallScreen();
    }

    @Override
    public boolean usePtgValue(SponsoredAdModel adModel) {
        return false;
    }
}
