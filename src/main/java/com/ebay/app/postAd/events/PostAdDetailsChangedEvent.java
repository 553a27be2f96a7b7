package com.ebay.app.postAd.events;

/**
 * A detail of the ad being posted changed.
 */
public class PostAdDetailsChangedEvent {
}
