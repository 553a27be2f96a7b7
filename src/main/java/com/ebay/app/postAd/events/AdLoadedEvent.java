package com.ebay.app.postAd.events;

/**
 * The ad being posted or edited is loaded into the post form.
 */
public class AdLoadedEvent {
}
