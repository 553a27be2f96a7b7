package com.ebay.app.search.holders;

/**
 * Wraps one boolean that cannot change after construction.
 */
public class BooleanFlag {
    private boolean enabled;

    public BooleanFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
