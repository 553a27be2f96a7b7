package com.ebay.app.common.events;

/**
 * This bus event contains a state flag.
 */
public class FlagEvent {

    private boolean enabled;

    /**
     * Fixed at construction, so receivers see the sender's value.
     */
    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
