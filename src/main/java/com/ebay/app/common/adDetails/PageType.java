package com.ebay.app.common.adDetails;

/**
 * Which ad page shows an ad: the buyer's ad page or the seller's page of their own ad.
 */
public enum PageType {
    VIP,
    SELLER_VIP
}
