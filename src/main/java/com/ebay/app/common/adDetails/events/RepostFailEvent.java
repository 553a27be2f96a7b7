/*
 * Posted by RepostAdController when any repost step fails. It carries the ad and the generic
 * repost error rather than the failing call's own error.
 */
package com.ebay.app.common.adDetails.events;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;

public class RepostFailEvent {
    private Ad ad;
    private ApiError error;

    public Ad getAd() {
        return ad;
    }

    public ApiError getError() {
        return error;
    }

    public RepostFailEvent(Ad ad, ApiError error){
        this.ad = ad;
        this.error = error;
    }
}
