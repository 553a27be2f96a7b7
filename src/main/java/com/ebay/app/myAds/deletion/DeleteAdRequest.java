/*
 * Holds an ad-deletion request that Simple XML maps to a namespaced delete-ad element with
 * optional reason, comment and notifyBuyers children. adId has no Element annotation, so it is not
 * one of those children. The request is built either from a reason and an id or from a dialog's
 * options Bundle.
 */
package com.ebay.app.myAds.deletion;

import android.os.Bundle;

import com.ebay.app.common.config.AppConfig;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 *  Model Class to represent the Delete Ad Request
 */
@Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
@Root(name = "delete-ad")
public class DeleteAdRequest {

    @Element(required = false)
    private String reason;

    @Element(required = false)
    private String comment;

    @Element(required = false)
    private Boolean notifyBuyers;

    private String adId;

    public DeleteAdRequest(String reason, String adId) {
        this.reason = reason;
        this.adId = adId;
        this.comment = "";
    }

    /**
     * This path never sets adId, so it stays null. notifyBuyers stays null unless the config check
     * passes, and then a missing key gives false.
     */
    public DeleteAdRequest(Bundle options) {
        this.reason = options.getString("deleteIdReason");
        this.comment = options.getString("deleteReasonComment");
        if(AppConfig.instanceOf().isAdDisabled()){
            this.notifyBuyers = options.getBoolean("notifyOnDelete",false);
        }

    }

    public String  getReason() {
        return reason;
    }

    public String getAdId() {
        return adId;
    }

}
