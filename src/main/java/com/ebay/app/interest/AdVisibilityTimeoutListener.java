package com.ebay.app.interest;

import com.ebay.app.common.models.ad.Ad;

/**
 * Listener interface, defining the timeout callback
 */
public interface AdVisibilityTimeoutListener {
    /**
     * Runs on the timer's looper thread with the same Ad instance that was passed to scheduleAd.
     */
    void onVisibleTooLong(Ad ad);
}
