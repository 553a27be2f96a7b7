package com.ebay.app.common.adDetails.events;

/**
 * Carries no state, so any instance is interchangeable with another.
 */
public class AdDetailsPing {
    // Event without payload.
}
