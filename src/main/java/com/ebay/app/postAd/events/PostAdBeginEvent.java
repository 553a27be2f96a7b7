package com.ebay.app.postAd.events;

/**
 * Posting the ad starts.
 */
public class PostAdBeginEvent {
}
