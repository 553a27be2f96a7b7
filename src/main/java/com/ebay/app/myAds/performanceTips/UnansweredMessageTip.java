/*
 * Urges the seller to answer interested buyers. The provider creates it when the ad's conversation
 * has unread messages. Its action logs a chat start and opens the intent that
 * ContactPosterIntentFactory builds for the ad.
 */
package com.ebay.app.myAds.performanceTips;

import android.content.Context;
import android.content.Intent;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.contactPoster.ContactPosterIntentFactory;

/**
 * Tip advising the user that their ad has buyers interested.
 */
public class UnansweredMessageTip extends AdPerformanceTip {

    public UnansweredMessageTip(Ad ad) { super(ad); }

    @Override
    public Runnable getAction(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                trackEvent("R2BChatBegin", "PerformanceTip=AdHasUnansweredMessage");
                // A new factory is created on each run, and the intent is built from the ad alone.
                Intent intent = new ContactPosterIntentFactory().createIntentForAd(ad);
                context.startActivity(intent);
            }
        };
    }

    @Override
    public int getTitleResId() { return R.string.ReplyToInterestedBuyers; }

    @Override
    public int getButtonResId() {
        return R.string.ReplyNow;
    }
}
