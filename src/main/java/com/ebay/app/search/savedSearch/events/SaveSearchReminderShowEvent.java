package com.ebay.app.search.savedSearch.events;

/**
 * Asks the results screen to show the reminder to save the search.
 */
public class SaveSearchReminderShowEvent {}
