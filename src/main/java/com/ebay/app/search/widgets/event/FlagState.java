/*
 * Carries a single on/off flag, set when constructed and read back through getEnabled.
 */
package com.ebay.app.search.widgets.event;

public class FlagState {
    boolean enabled;

    public FlagState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled(){
        return enabled;
    }
}
