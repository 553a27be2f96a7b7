package com.ebay.app.common.models;

/**
 * An item shown in an ad list: a classified ad, a sponsored ad or a placeholder. Its provider
 * tells the lists and adapters how to show it; pause, resume and destroy follow the host screen.
 */
public interface AdInterface {

    /**
     * Where an item of an ad list comes from.
     */
    enum AdProvider {
        CLASSIFIED,
        CAS_AD,
        ZIP_RECRUITER_AD,
        EBAY_AD,
        TREEBAY_AD,
        SELLER_CAROUSEL,
        ADMARKT_CAROUSEL,
        EMBEDDED_SRP_TOP_AD,
        VIEW_MORE_AD,
        MY_ADS_PAYPAL_NUDGE,
        SPONSORED_AD,
        DFP_AD,
        ADSENSE_AD,
        ADSENSE_BACKFILL_AD,
        SRP_TEXT_AD,
        NEW_SRP_TOP_AD,
        NEW_SRP_BOTTOM_AD,
        NEW_SRP_DISPLAY_AD,
        NEW_SRP_TEXT_AD,
        NEW_SRP_TEXT_AD_PAGE_BASED,
        HOME_FEED_DISPLAY_AD,
        HOME_FEED_TEXT_AD,
        HOME_FEED_XPROMO_AD,
        EMPTY,
        LIBERTY_AD,
        INFO,
        EXTENDED_SEARCH_INFO,
        NUDGE
    }

    AdProvider getAdProvider();

    void pause();

    void resume();

    void destroy();
}
