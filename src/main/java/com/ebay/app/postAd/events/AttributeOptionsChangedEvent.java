package com.ebay.app.postAd.events;

/**
 * The options of an attribute changed, for example the trims of a car model.
 */
public class AttributeOptionsChangedEvent {
}
