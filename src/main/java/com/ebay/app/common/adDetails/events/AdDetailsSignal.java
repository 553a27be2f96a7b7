package com.ebay.app.common.adDetails.events;

/**
 * Carries no state, so any instance is interchangeable with another.
 */
public class AdDetailsSignal {
    // Event without payload.
}
