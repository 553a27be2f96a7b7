/*
 * Request body that names the chosen funding option id together with a magnesToken.
 */
package com.ebay.app.p2pPayments.models.raw;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RawFundingSelection {

    @Expose
    @SerializedName("fundingOptionId")
    public String fundingOptionId;

    @Expose
    @SerializedName("magnesToken")
    public String magnesToken;

    /**
     * Leaves both fields null; they are public and can be assigned afterwards.
     */
    public RawFundingSelection() {

    }

    public RawFundingSelection(String fundingOptionId, String magnesToken) {
        this.fundingOptionId = fundingOptionId;
        this.magnesToken = magnesToken;
    }
}
