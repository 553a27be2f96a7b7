package com.ebay.app.postAd.events;

/**
 * Asks the post form to show the ad's pictures again.
 */
public class PostAdPicturesRefreshEvent {
}
