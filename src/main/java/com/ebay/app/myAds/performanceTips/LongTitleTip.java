/*
 * Asks the seller to lengthen the ad's title. The provider creates it when the title has fewer
 * than three words. Its action logs an edit start, then opens the ad's edit screen.
 */
package com.ebay.app.myAds.performanceTips;

import android.content.Context;
import android.content.Intent;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.postAd.activities.AbstractEditAdActivity;

public class LongTitleTip extends AdPerformanceTip {


    public LongTitleTip(Ad ad) {
        super(ad);
    }

    @Override
    public Runnable getAction(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                trackEvent("EditAdBegin", buildTrackingLabel("PerformanceTip=AdNeedsLongerTitle"));
                Intent intent = AbstractEditAdActivity.createEditIntent(ad.getId());
                // Only the ad id goes into the intent; the context passed to getAction is captured
                // by the Runnable and used here at run time.
                context.startActivity(intent);
            }
        };
    }

    @Override
    public int getTitleResId() {
        return R.string.AdNeedsLongerTitle;
    }

    @Override
    public int getButtonResId() {
        return R.string.Edit;
    }
}
