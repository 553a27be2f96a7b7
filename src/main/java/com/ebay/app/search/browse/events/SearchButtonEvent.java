package com.ebay.app.search.browse.events;

/**
 * This event is used for posting intent to trigger a search
 */
public class SearchButtonEvent {
}
