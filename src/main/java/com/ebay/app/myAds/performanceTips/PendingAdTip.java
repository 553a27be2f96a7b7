/*
 * Offers to activate a pending ad. The provider creates it only for pending ads while a logged-in
 * guest is reported. Its action logs an activation start, then asks MyAdsRepository to toggle the
 * ad's active state.
 */
package com.ebay.app.myAds.performanceTips;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.myAds.repositories.MyAdsRepository;

/**
 * Tip informing the user that their ad is pending and providing means to activate.
 *
 */
public class PendingAdTip extends AdPerformanceTip {

    public PendingAdTip(Ad ad) {
        super(ad);
    }

    @Override
    public Runnable getAction(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                trackEvent("ActivateAdBegin", "PerformanceTip=AdIsPending");
                MyAdsRepository.getInstance().toggleAdActive(ad);
            }
        };
    }

    @Override
    public int getTitleResId() {
        return R.string.ListingIsPending;
    }

    @Override
    public int getButtonResId() {
        return R.string.ActivatePending;
    }

}
