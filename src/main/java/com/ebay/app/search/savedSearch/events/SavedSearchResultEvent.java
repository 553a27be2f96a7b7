/*
 * An event that carries one boolean flag, fixed when the event is constructed.
 */
package com.ebay.app.search.savedSearch.events;

public class SavedSearchResultEvent {

    private boolean enabled;

    public SavedSearchResultEvent(boolean enable) {
        enabled = enable;
    }
}
