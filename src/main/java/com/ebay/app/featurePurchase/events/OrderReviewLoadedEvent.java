/*
 * Exposes a raw order review response; the review presenter converts its taxes into display rows
 * when this event arrives.
 */
package com.ebay.app.featurePurchase.events;

import com.ebay.app.featurePurchase.models.raw.RawFeatureOrderReviewResponse;

public class OrderReviewLoadedEvent {

    private RawFeatureOrderReviewResponse response;

    public RawFeatureOrderReviewResponse getResponse() {
        return response;
    }

}
