/*
 * Declares the fourteen ad interaction callbacks plus clearInterests that AdInterestManager
 * implements. The nested NoOpAdInterestTracker implements every method with an empty body, so it
 * can stand in wherever an AdInterestTracker is expected and events should be ignored. Nothing in
 * the interface says what thread callers use; AdInterestManager itself returns at once and lets
 * its repository do the work later.
 */
package com.ebay.app.interest;

import com.ebay.app.common.models.ad.Ad;

/**
 * Wrapper interface for the ad interest tracking classes.
 */
public interface AdInterestTracker {

    void onAdSwipedOff(Ad ad);
    void onAdSwipedIn(Ad ad);
    void onAdScrolled(Ad ad);
    void onAdLoadedInVip(Ad ad);
    void onAdHiddenOnVip(Ad ad);
    /**
     * The hidden and shown pager events drive the inPager flag, and the VIP loaded and hidden
     * events drive loadedInVip, which together gate the repository's visibility timeout.
     */
    void onAdHiddenInPager(Ad ad);
    void onAdShownInPager(Ad ad);
    void onAdClickedOnSrp(Ad ad);
    void onAdTapped(Ad ad);
    void onAdImageZoomed(Ad ad);
    void onAdShared(Ad ad);
    void onAdClickedOut(Ad ad);
    void onCasButtonClicked(Ad ad);
    void onContactButtonClicked(Ad ad);
    /**
     * Discards all tracked state and pending timeouts rather than any single ad's.
     */
    void clearInterests();

    /**
     * Has no state, so one instance can be shared freely.
     */
    public class NoOpAdInterestTracker implements AdInterestTracker {
        @Override
        public void onAdSwipedOff(Ad ad) {}
        @Override
        public void onAdSwipedIn(Ad ad) {}
        @Override
        public void onAdScrolled(Ad ad) {}
        @Override
        public void onAdLoadedInVip(Ad ad) {}
        @Override
        public void onAdHiddenOnVip(Ad ad) {}
        @Override
        public void onAdHiddenInPager(Ad ad) {}
        @Override
        public void onAdShownInPager(Ad ad) {}
        @Override
        public void onAdClickedOnSrp(Ad ad) {}
        @Override
        public void onAdTapped(Ad ad) {}
        @Override
        public void onAdImageZoomed(Ad ad) {}
        @Override
        public void onAdShared(Ad ad) {}
        @Override
        public void onAdClickedOut(Ad ad) {}
        @Override
        public void onCasButtonClicked(Ad ad) {}
        @Override
        public void onContactButtonClicked(Ad ad) {}
        @Override
        public void clearInterests() {}
    }
}
