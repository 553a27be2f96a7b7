/*
 * Offers a one-tap repost for an ad that is close to expiring. SellerPerformanceTipProvider picks
 * it when the ad has three or fewer days left and its category is outside the post-ad whitelist.
 */
package com.ebay.app.myAds.performanceTips;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.RepostAdController;
import com.ebay.app.common.models.ad.Ad;

public class AdExpiresSoonTip extends AdPerformanceTip {

    public AdExpiresSoonTip(Ad ad) {
        super(ad);
    }

    @Override
    public Runnable getAction(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                // Reposts the same ad through RepostAdController and tags the repost with this
                // tip's extra string, so it can be told apart from other repost paths.
                new RepostAdController(ad).repostWithExtra("PerformanceTip=AdExpiresSoon");
            }
        };
    }

    @Override
    public int getTitleResId() {
        return R.string.ListingAboutToExpire;
    }

    @Override
    public int getButtonResId() {
        return R.string.Repost;
    }
}
