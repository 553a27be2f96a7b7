package com.ebay.app.myAds;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;

/**
 * Represents the visibility level of the ad. See getPromotionLevel for more information.
 */
public class AdPromotionLevel {

    private AppConfig config;
    private Ad ad;
    private AdPagePosition position;

    public AdPromotionLevel() {
        this(AppConfig.instanceOf());
    }

    AdPromotionLevel(AppConfig config) {
        this.config = config;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
        this.position = new AdPagePosition(config, ad);
    }

    /**
     * Returns how promoted the ad appears.
     *
     * 3 is the most promoted (premium), followed by 2 (top) and 1 (featured).
     *
     * The alternatives to the premium, top and featured levels are:
     * - 0, for ads that have a page position
     * - 4, the default level.
     */
    public int getPromotionLevel() {
        // Without an ad, or with promotion disabled, the level is always 4. Tiers are checked from
        // highest down, so the first match wins.
        if(ad != null && position != null && isPromotionEnabled()) {
            if (isPremiumTier()) {
                return 3;
            }
            if (isTopTier()) {
                return 2;
            }
            if (isFeaturedTier()) {
                return 1;
            }
            if(position.getPageNumber() > 0) {
                return 0;
            }
        }
        return 4;
    }

    private boolean isPremiumTier() {
        // && binds tighter than ||, so a premium ad qualifies on any page. Otherwise only pages 1
        // to 3 do, and those pages never reach the lower tiers.
        return position.getPageNumber() > 0 && position.getPageNumber() <= 3 || ad.isPremium();
    }

    private boolean isTopTier() {
        return position.getPageNumber() > 0 && position.getPageNumber() <= config.getPageSize() || ad.isTopAd() || ad.isInHomePageGallery();
    }

    private boolean isFeaturedTier() {
        return position.getPageNumber() > 0 && position.getPageNumber() <= config.getAdListSize() || ad.isFeatured() || ad.isPlus() || ad.isHighlighted() || ad.isUrgent() || !ad.getActiveFeatures().isEmpty();
    }

    public boolean isPromotionEnabled() {
        return config.isLocationVisible() || config.isGuestAccount();
    }

}
