/*
 * Declares an on/off switch for top ads; the nested implementation always reports inactive.
 */
package com.ebay.app.embeddedtopad.gate;

public interface TopAdGate {

    boolean isActive();

    class DisabledTopAdGate implements TopAdGate {
        @Override public boolean isActive() {
            return false;
        }
    }
}
