package com.ebay.app.flagAds.events;

/**
 * A class implementing this interface allows for reporting an ad to be flagged
 */
public interface FlagAdReporter {

    /**
     * Flags the ad with the given id; implementations decide how.
     */
    void reportAd(String adId);
}
