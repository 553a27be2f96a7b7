/*
 * Wraps a list of funding options in one result object. The getter returns the stored list itself,
 * not a copy.
 */
package com.ebay.app.p2pPayments.events;

import com.ebay.app.p2pPayments.models.P2pFundingOption;

import java.util.List;

public class P2pFundingOptionsResult {
    private final List<P2pFundingOption> fundingOptions;

    public P2pFundingOptionsResult(List<P2pFundingOption> fundingOptions) {
        this.fundingOptions = fundingOptions;
    }

    public List<P2pFundingOption> getFundingOptions() {
        return fundingOptions;
    }
}
