/*
 * One P2P payment record as read from JSON, with ids, state, currency, a string amount, and
 * creation and modification dates. P2pPaymentRecordMapper copies it field by field into a
 * P2pPayment.
 */
package com.ebay.app.p2pPayments.models.raw;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RawP2pPaymentRecord {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("origin")
    public String origin;

    @Expose
    @SerializedName("state")
    public String state;

    @Expose
    @SerializedName("posterId")
    public String posterId;

    @Expose
    @SerializedName("replierId")
    public String replierId;

    @Expose
    @SerializedName("adId")
    public String adId;

    @Expose
    @SerializedName("currency")
    public String currency;

    /**
     * Kept as a string, unlike the float amount of RawP2pRequest.
     */
    @Expose
    @SerializedName("amount")
    public String amount;

    @Expose
    @SerializedName("creationDate")
    public Date creationDate;

    @Expose
    @SerializedName("modificationDate")
    public Date modificationDate;
}
