/*
 * Low-priority tip inviting the seller to share the ad, chosen by the default-tip rotation. Its
 * action logs a share start and posts an AdFlags event on the default EventBus.
 */
package com.ebay.app.myAds.performanceTips;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.events.AdFlags;
import com.ebay.app.common.models.ad.Ad;

import org.greenrobot.eventbus.EventBus;

public class ShareAdTip extends AdPerformanceTip {

    public ShareAdTip(Ad ad) {
        super(ad, Priority.LOW);
    }

    @Override
    public Runnable getAction(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                trackEvent("ShareAdBegin", "PerformanceTip=ShareAdTip");
                // The event is posted non-sticky, so only subscribers registered at this moment
                // receive it.
                EventBus.getDefault().post(new AdFlags());
            }
        };
    }

    @Override
    public int getTitleResId() {
        return R.string.ShareAdTip;
    }

    @Override
    public int getButtonResId() {
        return R.string.Share;
    }

}
