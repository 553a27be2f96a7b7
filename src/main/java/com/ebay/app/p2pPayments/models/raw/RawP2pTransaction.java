/*
 * A P2P transaction as read from JSON. It inherits adId and adds the poster and replier ids, the
 * state and the creation date. P2pPaymentMapper turns it into a P2pStatus.
 */
package com.ebay.app.p2pPayments.models.raw;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RawP2pTransaction extends RawAdReference {

    @Expose
    @SerializedName("posterId")
    public String posterId;

    @Expose
    @SerializedName("replierId")
    public String replierId;

    @Expose
    @SerializedName("state")
    public String state;

    @Expose
    @SerializedName("creationDate")
    public Date creationDate;
}
