/*
 * JSON wrapper for a list of payment records under the key requests.
 */
package com.ebay.app.p2pPayments.models.raw;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RawP2pRequestList {

    @Expose
    @SerializedName("requests")
    public List<RawP2pPaymentRecord> requests;
}
