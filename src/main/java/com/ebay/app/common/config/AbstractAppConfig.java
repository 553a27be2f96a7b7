/*
 * Supplies a base configuration by overwriting, in its constructor, the feature switches, sizes,
 * timings and formats inherited from AppConfig. It also chooses the seller performance-tip
 * provider and the browse home layout, and gives no supported languages or language map.
 */
package com.ebay.app.common.config;

import com.ebay.app.home.layouts.BrowseHomeConfig;
import com.ebay.app.home.layouts.HomeScreenConfig;
import com.ebay.app.myAds.performanceTips.DefaultAdPerformanceTipProvider;
import com.ebay.app.myAds.performanceTips.SellerPerformanceTipProvider;

import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AbstractAppConfig extends AppConfig {

    public AbstractAppConfig() {
        // super() runs first, so every assignment below replaces whatever AppConfig's constructor
        // set for that field.
        super();

        isAdNotifyEnabled = true;

        isAdEmailVisible = false;

        isSponsoredEnabled = true;

        isAdsInSearchEnabled = false;

        isEmbeddedAdEnabled = true;

        pageSizeMinutes = 30;

        isPriceFilterEnabled = true;

        sessionTimeoutSeconds = 60;

        isAdWebsiteEnabled = true;

        // Four ASCII digits; whether a code must match it whole or only contain it depends on how
        // the pattern is applied.
        postalCodePattern = Pattern.compile("[0-9]{4}");

        isAdContactEnabled = true;

        isAdReportEnabled = true;

        isAdPartnerTagEnabled = true;

        hasAdLimit = true;

        isAdPhoneEnabled = true;

        isAdHideEnabled = true;

        isShareToSocialEnabled = true;

        isAdultFilterEnabled = true;

        isLocationPromptEnabled = true;

        isSellerProfileEnabled = true;

        isAnalyticsEnabled = true;

        isAdRatingEnabled = true;

        isAdCommentEnabled = true;

        isAdArchiveEnabled = true;

        isAdRenewEnabled = true;

        isAdBumpEnabled = true;

        isAdBadgeEnabled = true;

        isAdPromoteEnabled = true;

        isAdPaginationEnabled = true;

        largeImageSize = "large";

        teaserImageSize = "normal";

        thumbnailImageSize = "thumbnail";

        dateFormatShort = largeImageSize;

        locationLabel = largeImageSize;

        searchPageType = defaultSearchPageType;

    }

    @Override
    public DefaultAdPerformanceTipProvider createPerformanceTipProvider() {
        // Builds a new provider on every call.
        return new SellerPerformanceTipProvider();
    }

    @Override
    public HomeScreenConfig getHomeConfig() {
        // Returns the shared instance rather than a new one.
        return BrowseHomeConfig.getInstance();
    }

    @Override
    public List<String> getSupportedLanguages() {
        // Callers get null here, not an empty list.
        return null;
    }

    @Override
    public Hashtable<String, Integer> getLanguageMap() { return null; }
}
