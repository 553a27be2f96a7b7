package com.ebay.app.postAd.events;

/**
 * Asks the attribute section to show its attributes again.
 */
public class RefreshAttributeSectionEvent {
}
