/*
 * Reports an ad for flagging by posting a sticky FlagAdReasonsEvent on the default EventBus. The
 * event pairs the ad id with the flag reasons read from AppConfig, and one lazily created shared
 * instance serves all callers.
 */
package com.ebay.app.flagAds.events;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.flagAds.models.FlagAdReason;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FlagAdEventPublisher implements FlagAdReporter {
    /**
     * volatile so a thread that sees a non-null value in the unlocked first check also sees a
     * fully built object.
     */
    private static volatile FlagAdEventPublisher instance = null;
    private static final Object lock = new Object();

    FlagAdEventPublisher() {
    }

    public static FlagAdEventPublisher getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FlagAdEventPublisher();
                }
            }
        }
        return instance;
    }

    @Override
    public void reportAd(String adId) {
        // Drops any earlier sticky report before posting, so a subscriber that registers later
        // sees only this ad's event.
        EventBus.getDefault().removeStickyEvent(FlagAdReasonsEvent.class);
        postFlagAd(adId);
    }

    void postFlagAd(String adId) {
        List<FlagAdReason> reasons = AppConfig.instanceOf().getFlagAdReasons();
        postEvent(adId, reasons);
    }

    void postEvent(String adId, List<FlagAdReason> reasons) {
        EventBus.getDefault().postSticky(new FlagAdReasonsEvent(adId, reasons));
    }
}
