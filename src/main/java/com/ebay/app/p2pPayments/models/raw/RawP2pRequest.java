/*
 * Body of an outgoing P2P payment request, which RawPaymentMapper fills from a P2pInvoice.
 */
package com.ebay.app.p2pPayments.models.raw;

import com.ebay.app.p2pPayments.models.P2pPaymentInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RawP2pRequest {

    @Expose
    @SerializedName("origin")
    public P2pPaymentInterface.Origin origin;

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
     * A float with the decimal point already placed, such as 12.34 from an invoice amount of 1234.
     */
    @Expose
    @SerializedName("amount")
    public float amount;
}
