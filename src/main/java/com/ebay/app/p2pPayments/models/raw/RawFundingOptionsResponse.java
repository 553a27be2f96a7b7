/*
 * JSON body of a funding-options response, which FundingOptionsFetcher reads through the getters.
 */
package com.ebay.app.p2pPayments.models.raw;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RawFundingOptionsResponse {

    /**
     * A primitive, so a missing stepUpTriggered field reads as false rather than null.
     */
    @Expose
    @SerializedName("stepUpTriggered")
    public boolean stepUpTriggered;

    @Expose
    @SerializedName("stepUpRedirect")
    public RawRedirectUri stepUpRedirect;

    /**
     * Null when the field is absent, in which case the fetcher sets no options.
     */
    @Expose
    @SerializedName("fundingOptions")
    private List<RawFundingOption> fundingOptions;

    public boolean isStepUpTriggered() {
        return stepUpTriggered;
    }

    public RawRedirectUri getStepUpRedirect() {
        return stepUpRedirect;
    }

    public List<RawFundingOption> getFundingOptions() {
        return fundingOptions;
    }
}
