package com.ebay.app.postAd.events;

/**
 * Asks the post form to show that a category must be chosen.
 */
public class ShowCategoryErrorEvent {
}
