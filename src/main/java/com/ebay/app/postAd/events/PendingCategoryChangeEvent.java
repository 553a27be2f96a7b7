package com.ebay.app.postAd.events;

/**
 * Sticky while a category change waits for its posting details.
 */
public class PendingCategoryChangeEvent {
}
