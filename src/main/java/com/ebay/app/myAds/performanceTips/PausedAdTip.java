/*
 * Offers to unpause a paused ad. Its action logs an activation start, asks MyAdsRepository to
 * toggle the ad's active state, then posts a sticky page-source event naming the seller VIP page.
 */
package com.ebay.app.myAds.performanceTips;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.PageType;
import com.ebay.app.common.adDetails.events.AdPageSourceEvent;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.myAds.repositories.MyAdsRepository;

import org.greenrobot.eventbus.EventBus;

/**
 * Tip used to tell users their ad is paused.
 */
public class PausedAdTip extends AdPerformanceTip {

    public PausedAdTip(Ad ad) {
        super(ad);
    }

    @Override
    public Runnable getAction(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                trackEvent("ActivateAdBegin", "PerformanceTip=AdIsPaused");
                MyAdsRepository.getInstance().toggleAdActive(ad);
                // The event is posted sticky, so EventBus keeps it as the latest event of its type
                // and also delivers it to subscribers that register later.
                EventBus.getDefault().postSticky(new AdPageSourceEvent(ad, PageType.SELLER_VIP));
            }
        };
    }

    @Override
    public int getTitleResId() {
        return R.string.ListingIsPaused;
    }

    @Override
    public int getButtonResId() {
        return R.string.UnpausePaused;
    }
}
