package com.ebay.app.common.events;

import com.ebay.app.common.models.Nudge;

/**
 * Container for holding a nudge that is used when firing off events
 */
public class NudgeHolder {
    private final Nudge nudge;

    /**
     * Holds the nudge given at construction. It is never reassigned.
     */
    public NudgeHolder(Nudge nudge) {
        this.nudge = nudge;
    }
}
