package com.ebay.app.postAd.events;

/**
 * The ad's details were updated in the post form.
 */
public class DetailsUpdatedEvent {
}
