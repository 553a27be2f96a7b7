package com.ebay.app.search.browse.events;

/**
 * Posted when a landing screen widget view is clicked.
 */
public class RefreshEvent {
}
