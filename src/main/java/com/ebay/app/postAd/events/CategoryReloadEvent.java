package com.ebay.app.postAd.events;

/**
 * Asks the post form to load the chosen category's posting details again.
 */
public class CategoryReloadEvent {
}
