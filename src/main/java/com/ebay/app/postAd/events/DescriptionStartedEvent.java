package com.ebay.app.postAd.events;

/**
 * The user started writing the description.
 */
public class DescriptionStartedEvent {
}
