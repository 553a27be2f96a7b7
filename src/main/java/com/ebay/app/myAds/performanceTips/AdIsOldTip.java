/*
 * Prompts the seller to edit an old fixed-price ad. The provider picks it when the price type is
 * SPECIFIED_AMOUNT and the post is more than 30 days old. Its action logs the start of an edit,
 * then opens the ad's edit screen.
 */
package com.ebay.app.myAds.performanceTips;

import android.content.Context;
import android.content.Intent;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.postAd.activities.AbstractEditAdActivity;

/**
 * Tip used to tell users if their ad is too old.
 */
public class AdIsOldTip extends AdPerformanceTip {

    public AdIsOldTip(Ad ad) {
        super(ad);
    }

    @Override
    public Runnable getAction(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                // buildTrackingLabel turns this into
                // "editButton=PerformanceTip;PerformanceTip=AdIsOld", which is logged under the
                // sVIP category before the screen opens.
                trackEvent("EditAdBegin", buildTrackingLabel("PerformanceTip=AdIsOld"));
                Intent intent = AbstractEditAdActivity.createEditIntent(ad.getId());
                context.startActivity(intent);
            }
        };
    }

    @Override
    public int getTitleResId() {
        return R.string.ReduceYourPriceToSellFaster;
    }

    @Override
    public int getButtonResId() {
        return R.string.Edit;
    }

}
