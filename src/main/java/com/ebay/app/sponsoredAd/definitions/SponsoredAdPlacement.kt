package com.ebay.app.sponsoredAd.definitions

/**
 * Each definition's resolveAd handles only its own placements. Any other value, including
 * UNDEFINED, falls to that definition's else branch and yields EmptySponsoredAdChainLoader.
 */
enum class SponsoredAdPlacement {
    /******** SRP placements ********/
    // SRP Related
    SRP_TOP,
    SRP_INLINE_BOTTOM,
    SRP_TEXT,
    SRP_DISPLAY,
    SRP_DISPLAY_TOP,
    SRP_DISPLAY_BOTTOM,
    SRP_STICKY_BOTTOM,
    /******** ZSRP placements ********/
    // ZSRP Related
    ZSRP_TOP,
    ZSRP_TEXT,
    ZSRP_DISPLAY,
    /******** Watchlist placements ********/
    // Watchlist Related
    WATCHLIST_INLINE_BOTTOM,
    WATCHLIST_STICKY_BOTTOM,
    /******** Home placements ********/
    // Home Related
    HOME_ABOVE_THE_FOLD,
    HOME_BELOW_THE_FOLD,
    HOME_FEED_DISPLAY,
    HOME_FEED_TEXT,
    /******** VIP placements ********/
    // VIP Related
    VIP_PRECEDING_BOTTOM_TEXT,
    VIP_BOTTOM_TEXT,
    VIP_BOTTOM_DISPLAY,
    VIP_PARTNERSHIP_TOP,
    VIP_PARTNERSHIP_BOTTOM,
    VIP_ADVERTISING_TAB,
    VIP_GALLERY,
    /******** SYI placements ********/
    // SYI Related
    SYI_POST_SUCCESS_BOTTOM,
    /******** Category landing page placements ********/
    // Category landing Related
    CATEGORY_LANDING_DISPLAY,
    CATEGORY_LANDING_PARTNERSHIP_TOP,
    CATEGORY_LANDING_PARTNERSHIP_BOTTOM,
    /******** MoveX promo placements ********/
    CATEGORY_LANDING_MOVE_X_PROMO,
    HOME_MOVE_X_PROMO,
    // others
    UNDEFINED
}
