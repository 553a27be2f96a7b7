/*
 * Mutable holder of a single public flag, with no accessors or logic.
 */
package com.ebay.app.common.adDetails.events;

public class AdFlags {
    public boolean enabled;
}
