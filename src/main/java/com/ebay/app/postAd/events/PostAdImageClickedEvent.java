package com.ebay.app.postAd.events;

/**
 * A picture of the ad being posted was clicked.
 */
public class PostAdImageClickedEvent {
}
