/*
 * Adjusts the default provider for sellers. Expired ads are split by whether their category is
 * whitelisted for posting. Ads outside the whitelist with three or fewer days left get a repost
 * prompt, and payable ads get PayToActivateTip.
 */
package com.ebay.app.myAds.performanceTips;

import com.ebay.app.common.models.ad.Ad;

/**
 * Tip provider offering repost and pay-to-activate tips.
 */
public class SellerPerformanceTipProvider extends DefaultAdPerformanceTipProvider {
    @Override
    protected AdPerformanceTip createExpiredTip(Ad ad) {
        if (ad.isExpired()) {
            // Whitelisted categories get the new-listing flow; other categories repost the same ad
            // through ExpiredAdTip.
            if (isInPostAdCategory(ad)) {
                return new RepostExpiredAdTip(ad);
            } else {
                return new ExpiredAdTip(ad);
            }
        }

        return null;
    }

    @Override
    protected AdPerformanceTip createSpecialTip(Ad ad) {
        // This condition is enabled only in this subclass. For example, an ad with 2 days left in
        // a non-whitelisted category yields AdExpiresSoonTip.
        if (isExpiringSoon(ad) && !isInPostAdCategory(ad)) {
            return new AdExpiresSoonTip(ad);
        }

        return null;
    }

    @Override
    public boolean isExpiringSoon(Ad ad) {
        long daysUntilAdExpires = ad.daysUntilAdExpires();
        return (daysUntilAdExpires != -1 && daysUntilAdExpires <= 3);
    }

    @Override
    protected AdPerformanceTip createPayableTip(Ad ad) {
        if(ad.isPayable()) {
            return new PayToActivateTip(ad);
        }

        return null;
    }
}
