/*
 * Holds a funding type fixed at construction.
 */
package com.ebay.app.p2pPayments;

import com.ebay.core.interfaces.AppSettingsCoreInterface;
import com.ebay.core.interfaces.CoreMarkerInterface;

/**
 * Every instance reports the funding type "none".
 */
public class P2pFundingSource {
    private String fundingType = "none";

    /**
     * Both arguments are accepted and left unused; nothing here changes fundingType after that.
     */
    public P2pFundingSource(CoreMarkerInterface marker, AppSettingsCoreInterface appSettings) {
    }

    public String getFundingType() {
        return fundingType;
    }
}
