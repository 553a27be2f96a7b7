package com.ebay.app.postAd.events;

/**
 * Asks the post form to show the ad again.
 */
public class RefreshPostAdEvent {
}
