package com.ebay.app.postAd.events;

/**
 * The ad's details were changed outside the post form, which refreshes them.
 */
public class AdDetailsChangedEvent {
}
