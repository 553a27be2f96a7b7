/*
 * Ad reference that carries only the ad id, which the base class serializes as adId.
 */
package com.ebay.app.p2pPayments.models.raw;

public class RawAdIdOnly extends RawAdReference {

    public RawAdIdOnly(String adId) {
        this.adId = adId;
    }
}
