package com.ebay.app.postAd.events;

/**
 * Asks the post form to load the attributes again.
 */
public class ReloadAttributesEvent {
}
