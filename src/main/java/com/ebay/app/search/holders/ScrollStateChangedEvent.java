/*
 * Carries one flag for whether scrolling is under way, fixed when the event is built.
 */
package com.ebay.app.search.holders;

public class ScrollStateChangedEvent {
    private boolean scrolling;

    public ScrollStateChangedEvent(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isScrolling() {
        return scrolling;
    }
}
