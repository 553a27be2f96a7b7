package com.ebay.app.postAd.events;

/**
 * The user's posting limits were loaded.
 */
public class LimitInfoEvent {
}
