package com.ebay.app.postAd.events;

/**
 * The ad being posted changed.
 */
public class PostAdChangedEvent {
}
