/*
 * Event that carries a title and the list of reasons an ad can be flagged for.
 */
package com.ebay.app.flagAds.events;

import com.ebay.app.flagAds.models.FlagAdReason;

import java.util.List;

public class FlagAdReasonsEvent {
    private final String title;
    private final List<FlagAdReason> reasons;

    public FlagAdReasonsEvent(String title, List<FlagAdReason> reasons) {
        this.title = title;
        this.reasons = reasons;
    }

    public List<FlagAdReason> getReasons() {
        return reasons;
    }
}
