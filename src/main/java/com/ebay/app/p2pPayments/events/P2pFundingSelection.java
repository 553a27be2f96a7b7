/*
 * Holds the funding option the user chose and, when one was picked, a funding source. Both are
 * fixed at construction and never change.
 */
package com.ebay.app.p2pPayments.events;

import com.ebay.app.p2pPayments.models.P2pFundingOption;
import com.ebay.app.p2pPayments.models.P2pFundingSource;

/**
 * Data object containing the user's funding option and source selection
 */
public class P2pFundingSelection {
    private final P2pFundingOption fundingOption;
    private final P2pFundingSource fundingSource;

    /**
     * The one-argument form leaves the source null, so readers of getFundingSource must handle
     * null.
     */
    public P2pFundingSelection(P2pFundingOption fundingOption) {
        this.fundingOption = fundingOption;
        this.fundingSource = null;
    }

    public P2pFundingSelection(P2pFundingOption fundingOption, P2pFundingSource fundingSource) {
        this.fundingOption = fundingOption;
        this.fundingSource = fundingSource;
    }

    public P2pFundingOption getFundingOption() {
        return fundingOption;
    }

    /**
     * Returns null for a selection built from the option alone.
     */
    public P2pFundingSource getFundingSource() {
        return fundingSource;
    }
}
