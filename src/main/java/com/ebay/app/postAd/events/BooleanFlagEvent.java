/*
 * Wraps one immutable boolean so it can travel as an event.
 */
package com.ebay.app.postAd.events;

public class BooleanFlagEvent {

    private final boolean flag;

    public BooleanFlagEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

}
