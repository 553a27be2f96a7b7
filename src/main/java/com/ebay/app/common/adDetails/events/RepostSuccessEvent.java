/*
 * Posted by RepostAdController after the stats call succeeds. The bundle is whatever
 * repostWithBundle supplied, or null otherwise.
 */
package com.ebay.app.common.adDetails.events;

import android.os.Bundle;

import com.ebay.app.common.models.ad.Ad;

public class RepostSuccessEvent {
    private Ad ad;
    private Bundle bundle;

    public RepostSuccessEvent(Ad ad, Bundle bundle){
        this.ad = ad;
        this.bundle = bundle;
    }

    public Ad getAd() {
        return ad;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
