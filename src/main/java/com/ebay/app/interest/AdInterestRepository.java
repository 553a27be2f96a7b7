/*
 * Tracks per-ad interaction state and decides when an ad counts as interesting, reporting it
 * through UserInterestListener. Each public event method logs on the caller's thread, then posts a
 * task to the executor, which is single-threaded by default. That task changes one AdState flag
 * and runs updateState. updateState consumes the first pending interaction flag and may report at
 * once. Otherwise, while the ad is both in the pager and loaded in the VIP, it keeps a visibility
 * timeout pending, and when that timeout fires it reports too. After a report, handled suppresses
 * further reports until the ad is hidden in the pager. setListener must be called before any
 * report, because stopTracking calls the listener without a check.
 */
package com.ebay.app.interest;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.core.logging.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Responsible for tracing what the user is and isn't interested in.
 */
class AdInterestRepository {

    private static final String TAG = Logger.tagFor(AdInterestRepository.class);

    private AppConfig config;
    private Executor executor;
    /**
     * States are keyed by ad id, while the timer is given the Ad object itself, so state lookups
     * for an id work with any Ad instance carrying it.
     */
    private Map<String, AdState> adStates = new ConcurrentHashMap<>();

    /**
     * Read from config once in the constructor, then used both as the timer delay and in the
     * timeout log message.
     */
    private long visibleThresholdMs;

    private AdVisibilityTimer timer;
    /**
     * The timer delivers timeouts on the main looper, so this callback moves the check onto the
     * executor, where it runs in order with the event tasks. State may have changed since the
     * timer was scheduled. For example, after a hidden-on-VIP event, loadedInVip is false and
     * nothing is reported.
     */
    private final AdVisibilityTimeoutListener timerListener = new AdVisibilityTimeoutListener() {
        @Override
        public void onVisibleTooLong(final Ad ad) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    AdState state = getState(ad);
                    // Requiring !handled stops a second report when an explicit interaction has
                    // already marked the ad.
                    if(state.inPager && state.loadedInVip && !state.handled) {
                        Logger.logDebug(getTag(), "Ad " + ad.getId() + " was in front of the user for over " + visibleThresholdMs + " ms");
                        state.handled = true;
                        stopTracking(ad);
                    }
                    // Runs whether or not interest was reported, clearing any timeout message
                    // still queued for this ad.
                    cancelTimer(ad);
                }
            });
        }
    };

    private UserInterestListener listener;

    /**
     * Delay and listener are set on the timer before any event can schedule it.
     */
    protected AdInterestRepository(AppConfig config, AdVisibilityTimer timer, Executor executor) {
        this.config = config;
        this.executor = executor;
        this.visibleThresholdMs = config.getMaxAttachmentSize();
        this.timer = timer;
        this.timer.setDelay(visibleThresholdMs);
        this.timer.setListener(timerListener);
    }

    public AdInterestRepository() {
        this(AppConfig.instanceOf(), new AdVisibilityTimer(), Executors.newSingleThreadExecutor());
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Must be set before any interest is reported; AdInterestManager does this in its constructor.
     */
    public void setListener(UserInterestListener listener) {
        this.listener = listener;
    }

    public void onAdSwipedOff(final Ad ad) {
        Logger.logDebug(TAG, "Ad " + ad.getId() + " swiped off.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // getState creates a state on first sight, so any event, even a hide, makes an
                // entry. updateState removes the entry again if the ad is neither in the pager nor
                // in the VIP.
                AdState state = getState(ad);
                state.swipedIn = false;
                updateState(ad, state);
            }
        });
    }

    public void onAdSwipedIn(final Ad ad) {
        Logger.logDebug(TAG, "Ad " + ad.getId() + " swiped in.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdState state = getState(ad);
                state.swipedIn = true;
                updateState(ad, state);
            }
        });
    }

    public void onAdScrolled(final Ad ad) {
        Logger.logDebug(TAG, "Ad " + ad.getId() + " scrolled.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdState state = getState(ad);
                state.scrolled = true;
                updateState(ad, state);
            }
        });
    }

    public void onAdLoadedInVip(final Ad ad) {
        Logger.logDebug(TAG, "Ad " + ad.getId() + " loaded and inflated in VIP.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdState state = getState(ad);
                state.loadedInVip = true;
                updateState(ad, state);
            }
        });
    }

    public void onAdHiddenOnVip(final Ad ad) {
        Logger.logDebug(TAG,"Ad " + ad.getId() + " hidden on VIP.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdState state = getState(ad);
                state.loadedInVip = false;
                updateState(ad, state);
            }
        });
    }

    public void onAdHiddenInPager(final Ad ad) {
        Logger.logDebug(TAG, "Ad " + ad.getId() + " hidden in view pager.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdState state = getState(ad);
                state.inPager = false;
                // Clearing handled here means the ad can be reported again once it is shown in the
                // pager again.
                state.handled = false;
                updateState(ad, state);
            }
        });
    }

    public void onAdShownInPager(final Ad ad) {
        Logger.logDebug(TAG, "Ad " + ad.getId() + " shown in view pager.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdState state = getState(ad);
                state.inPager = true;
                updateState(ad, state);
            }
        });
    }

    public void onAdClickedOnSrp(final Ad ad) {
        Logger.logDebug(TAG, "Ad " + ad.getId() + " clicked on on SRP.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdState state = getState(ad);
                state.srpClicked = true;
                updateState(ad, state);
            }
        });
    }

    public void onAdTapped(final Ad ad) {
        Logger.logDebug(TAG, "Ad " + ad.getId() + " clicked on on SRP.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdState state = getState(ad);
                state.srpTapped = true;
                updateState(ad, state);
            }
        });
    }

    public void onAdImageZoomed(final Ad ad) {
        Logger.logDebug(TAG, "Ad " + ad.getId() + " image zoomed in on VIP.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdState state = getState(ad);
                state.imageZoomed = true;
                updateState(ad, state);
            }
        });
    }

    public void onAdShared(final Ad ad) {
        Logger.logDebug(TAG, "Ad " + ad.getId() + " is being shared");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdState state = getState(ad);
                state.shared = true;
                updateState(ad, state);
            }
        });
    }

    public void onAdClickedOut(final Ad ad) {
        Logger.logDebug(TAG, "Ad " + ad.getId() + " is clicked out");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdState state = getState(ad);
                state.clickedOut = true;
                updateState(ad, state);
            }
        });
    }

    public void onCasButtonClicked(final Ad ad) {
        Logger.logDebug(TAG, "Ad " + ad.getId() + " CAS button clicked");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdState state = getState(ad);
                state.casClicked = true;
                updateState(ad, state);
            }
        });
    }

    public void onContactButtonClicked(final Ad ad) {
        Logger.logDebug(TAG, "Ad " + ad.getId() + " contact button clicked");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdState state = getState(ad);
                state.contactClicked = true;
                updateState(ad, state);
            }
        });
    }

    public void clearInterests() {
        Logger.logDebug(TAG, "Clearing user interest repository.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                timer.cancelAll();
                adStates.clear();
            }
        });
    }

    // Explicit interactions take priority; otherwise the visibility timer decides.
    private void updateState(Ad ad, AdState state) {

        String id = ad.getId();

        // A handled ad swallows every pending interaction flag without reporting. inPager,
        // loadedInVip and the timer are left untouched. For example, a share on an already handled
        // ad clears shared and returns.
        if(state.handled) {
            resetFlags(state);
            return;
        }

        // The two SRP flags report even when the ad is not in the pager; every later interaction
        // needs inPager, and scroll also needs loadedInVip.
        if(state.srpTapped) {
            handleSrpClick(ad, state);
            return;
        }

        if(state.srpClicked) {
            handleSrpTap(ad, state);
            return;
        }

        if(state.imageZoomed) {
            handleImageZoom(ad, state);
            return;
        }

        if(state.shared) {
            handleShare(ad, state);
            return;
        }

        if(state.scrolled) {
            handleScroll(ad, state);
            return;
        }

        if(state.clickedOut) {
            handleClickedOut(ad, state);
            return;
        }

        if(state.casClicked) {
            handleCasClick(ad, state);
            return;
        }

        if(state.contactClicked) {
            handleContactClick(ad, state);
            return;
        }

        // Reached only when no interaction flag was pending. scheduleAd adds nothing if a timeout
        // for this ad is already queued, so repeated events do not restart the countdown.
        if(state.inPager && state.loadedInVip) {
            scheduleTimer(ad);
            return;
        }

        // With only one of the two visibility flags set, the countdown stops, but the state is
        // kept for the other flag to return.
        if(state.inPager || state.loadedInVip) {
            cancelTimer(ad);
            return;
        }

        // Neither flag is set, so the entry is dropped and a later event starts from a fresh
        // AdState.
        removeState(id);
        cancelTimer(ad);
    }

    /**
     * Each handler clears its flag first, so the interaction is consumed once. If the ad is not in
     * the pager it is dropped without a report, and updateState returns without scheduling the
     * timer on that pass.
     */
    private void handleContactClick(Ad ad, AdState state) {
        state.contactClicked = false;
        if(state.inPager) {
            stopTracking(ad);
            state.handled = true;
        }
    }

    private void handleCasClick(Ad ad, AdState state) {
        state.casClicked = false;
        if(state.inPager) {
            stopTracking(ad);
            state.handled = true;
        }
    }

    private void handleClickedOut(Ad ad, AdState state) {
        state.clickedOut = false;
        if(state.inPager) {
            stopTracking(ad);
            state.handled = true;
        }
    }

    private void handleImageZoom(Ad ad, AdState state) {
        state.imageZoomed = false;
        if(state.inPager) {
            stopTracking(ad);
            state.handled = true;
        }
    }

    private void handleShare(Ad ad, AdState state) {
        state.shared = false;
        if(state.inPager) {
            stopTracking(ad);
            state.handled = true;
        }
    }

    private void handleScroll(Ad ad, AdState state) {
        state.scrolled = false;
        if(state.inPager && state.loadedInVip) {
            stopTracking(ad);
            state.handled = true;
        }
    }

    /**
     * Reports and marks the ad handled whatever the visibility flags are; it is reached through
     * srpTapped.
     */
    private void handleSrpClick(Ad ad, AdState state) {
        stopTracking(ad);
        state.srpTapped = false;
        state.handled = true;
    }

    /**
     * Reached through srpClicked, with the same unconditional report.
     */
    private void handleSrpTap(Ad ad, AdState state) {
        stopTracking(ad);
        state.srpClicked = false;
        state.handled = true;
    }

    /**
     * Leaves inPager, loadedInVip, swipedIn and handled unchanged; only one-shot interaction flags
     * are cleared.
     */
    private void resetFlags(AdState state) {
        state.srpClicked = false;
        state.srpTapped = false;
        state.scrolled = false;
        state.imageZoomed = false;
        state.shared = false;
        state.clickedOut = false;
        state.casClicked = false;
        state.contactClicked = false;
    }

    private void cancelTimer(Ad ad) {
        timer.cancelAd(ad);
    }

    private void scheduleTimer(Ad ad) {
        timer.scheduleAd(ad);
    }

    private AdState getState(Ad ad) {
        String id = ad.getId();
        // The check and the insert are not atomic on their own; they are consistent as long as
        // only the executor thread calls getState.
        if(adStates.containsKey(id)) {
            return adStates.get(id);
        } else {
            AdState state = new AdState();
            adStates.put(id, state);
            return state;
        }
    }

    /**
     * Cancelling first keeps a queued timeout from reaching the listener again for the same ad.
     * The listener is then called on the executor thread.
     */
    private void stopTracking(Ad ad) {
        cancelTimer(ad);
        listener.onUserInterest(ad);
    }

    private void removeState(String adId) {
        adStates.remove(adId);
    }

}
