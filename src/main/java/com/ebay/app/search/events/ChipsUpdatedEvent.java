package com.ebay.app.search.events;

/**
 * Posted when the search chips have been rebuilt from the search's metadata.
 */
public class ChipsUpdatedEvent {}
