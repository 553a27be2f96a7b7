/*
 * An empty class with no fields, so only its type identifies the event.
 */
package com.ebay.app.search.savedSearch.events;

public class ReminderCollapseEvent {
}
