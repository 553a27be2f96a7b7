package com.ebay.app.postAd.events;

/**
 * The user moved on from the title field.
 */
public class TitleNextEvent {
}
