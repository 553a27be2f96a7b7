package com.ebay.app.common.events;

import com.ebay.app.common.models.MyAdsPaypalNudge;

/**
 * Posted when the PayPal nudge card of the user's ad list is to be shown.
 */
public class MyAdListNudgeEvent {

    private final MyAdsPaypalNudge nudge;

    public MyAdListNudgeEvent(MyAdsPaypalNudge nudge) {
        this.nudge = nudge;
    }

    public MyAdsPaypalNudge getNudge() {
        return nudge;
    }
}
