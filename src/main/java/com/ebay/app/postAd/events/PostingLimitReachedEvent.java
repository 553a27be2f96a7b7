package com.ebay.app.postAd.events;

/**
 * The user may post no more ads in the chosen category.
 */
public class PostingLimitReachedEvent {
}
