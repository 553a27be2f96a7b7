/*
 * Expired-ad tip that reposts the existing ad in place rather than starting a new listing.
 * SellerPerformanceTipProvider uses it for expired ads outside the post-ad whitelist.
 */
package com.ebay.app.myAds.performanceTips;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.RepostAdController;
import com.ebay.app.common.models.ad.Ad;

/**
 * Overrides all three of the parent's methods, so only the type and the constructor carry over.
 * The button reads Repost instead of CreateNewListing.
 */
public class ExpiredAdTip extends RepostExpiredAdTip {

    public ExpiredAdTip(Ad ad) {
        super(ad);
    }

    @Override
    public Runnable getAction(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                new RepostAdController(ad).repostWithExtra("PerformanceTip=AdExpired");
            }
        };
    }

    @Override
    public int getTitleResId() {
        return R.string.ListingHasExpired;
    }

    @Override
    public int getButtonResId() {
        return R.string.Repost;
    }
}
