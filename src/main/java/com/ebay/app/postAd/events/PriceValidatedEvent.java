package com.ebay.app.postAd.events;

/**
 * The price field was checked.
 */
public class PriceValidatedEvent {
}
