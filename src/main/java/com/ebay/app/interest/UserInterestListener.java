package com.ebay.app.interest;

import com.ebay.app.common.models.ad.Ad;

/**
 * Listener interface, defining the callback for when we determine a user is interested in an ad.
 */
public interface UserInterestListener {
    /**
     * AdInterestRepository calls this on its executor thread, at most once per ad until the ad is
     * hidden in the pager or interests are cleared.
     */
    void onUserInterest(Ad ad);
}
