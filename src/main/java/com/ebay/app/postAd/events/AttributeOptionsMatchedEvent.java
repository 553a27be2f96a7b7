package com.ebay.app.postAd.events;

/**
 * The chosen category's attributes were matched to the options the ad already has.
 */
public class AttributeOptionsMatchedEvent {
}
