package com.ebay.app.postAd.events;

/**
 * Sticky once the post form is set up for the ad.
 */
public class PostAdInitializedEvent {
}
