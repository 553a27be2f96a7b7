/*
 * Forwards ad interaction events to an AdInterestRepository and turns the interest it reports into
 * a CAS counter update. Every event method drops a null ad and otherwise hands the ad straight to
 * the repository, which does the bookkeeping on its own executor. The constructor registers the
 * inner listener with the repository, so each report comes back here. Only ads whose isCASAd() is
 * true increment the VIP counter, using the ad's channel id. An eagerly built static instance
 * serves getInstance(), though the public constructor can still create separate managers, each
 * with its own repository.
 */
package com.ebay.app.interest;

import com.ebay.app.common.adDetails.AdCounterTracker;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.core.logging.Logger;

/**
 * Central manager for our ad interest tracking.
 */
public class AdInterestManager implements AdInterestTracker {

    private static final String TAG = Logger.tagFor(AdInterestManager.class);

    private AdCounterTracker casCounter;
    private AdInterestRepository tracker;
    private UserInterestListener userInterestListener = new UserInterestListener() {
        @Override
        public void onUserInterest(Ad ad) {
            Logger.logDebug(TAG, "User interest detected for ad: " + ad.getId());
            // For non-CAS ads the detected interest is only logged.
            if(ad.isCASAd()) {
                Logger.logDebug(TAG, "Incrementing CAS counter for ad: " + ad.getId());
                // Runs on whichever thread the repository reports from, which is its executor
                // thread rather than the caller's.
                casCounter.incrementVipCounter(ad, ad.getChannelId());
            }

        }
    };

    /**
     * getInstance() returns this object, built with the default collaborators.
     */
    private static AdInterestManager instance = new AdInterestManager();

    /**
     * Lets callers supply the repository and counter tracker instead of the defaults.
     */
    protected AdInterestManager(AdInterestRepository tracker, AdCounterTracker casCounter) {
        this.tracker = tracker;
        // From here on, every interest decision the repository makes reaches userInterestListener.
        tracker.setListener(userInterestListener);
        this.casCounter = casCounter;
    }

    public AdInterestManager() {
        this(new AdInterestRepository(), new AdCounterTracker());
    }

    public static AdInterestManager getInstance() {
        return instance;
    }

    @Override
    public void onAdSwipedOff(Ad ad) {
        // The repository calls ad.getId() right away for logging, so a null ad must stop here. The
        // same guard repeats in each event method below.
        if(ad == null) {
            return;
        }
        tracker.onAdSwipedOff(ad);
    }

    @Override
    public void onAdSwipedIn(Ad ad) {
        if(ad == null) {
            return;
        }
        tracker.onAdSwipedIn(ad);
    }

    @Override
    public void onAdScrolled(Ad ad) {
        if(ad == null) {
            return;
        }
        tracker.onAdScrolled(ad);
    }

    @Override
    public void onAdLoadedInVip(Ad ad) {
        if(ad == null) {
            return;
        }
        tracker.onAdLoadedInVip(ad);
    }

    @Override
    public void onAdHiddenOnVip(Ad ad) {
        if(ad == null) {
            return;
        }
        tracker.onAdHiddenOnVip(ad);
    }

    @Override
    public void onAdHiddenInPager(Ad ad) {
        if(ad == null) {
            return;
        }
        tracker.onAdHiddenInPager(ad);
    }

    @Override
    public void onAdShownInPager(Ad ad) {
        if(ad == null) {
            return;
        }
        tracker.onAdShownInPager(ad);
    }

    @Override
    public void onAdTapped(Ad ad) {
        if(ad == null) {
            return;
        }
        tracker.onAdTapped(ad);
    }

    @Override
    public void onAdClickedOnSrp(Ad ad) {
        if(ad == null) {
            return;
        }
        tracker.onAdClickedOnSrp(ad);
    }

    @Override
    public void onAdImageZoomed(Ad ad) {
        if(ad == null) {
            return;
        }
        tracker.onAdImageZoomed(ad);
    }

    @Override
    public void onAdShared(Ad ad) {
        if(ad == null) {
            return;
        }
        tracker.onAdShared(ad);
    }

    @Override
    public void onAdClickedOut(Ad ad) {
        if(ad == null) {
            return;
        }
        tracker.onAdClickedOut(ad);
    }

    @Override
    public void onCasButtonClicked(Ad ad) {
        if(ad == null) {
            return;
        }
        tracker.onCasButtonClicked(ad);
    }

    @Override
    public void onContactButtonClicked(Ad ad) {
        if(ad == null) {
            return;
        }
        tracker.onContactButtonClicked(ad);
    }

    @Override
    public void clearInterests() {
        // Takes no ad, so there is no null guard; the clearing happens later on the repository's
        // executor.
        tracker.clearInterests();
    }

}
