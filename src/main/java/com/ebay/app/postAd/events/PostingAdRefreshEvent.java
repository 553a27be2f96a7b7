package com.ebay.app.postAd.events;

/**
 * Asks the post form to show the ad being posted again.
 */
public class PostingAdRefreshEvent {
}
