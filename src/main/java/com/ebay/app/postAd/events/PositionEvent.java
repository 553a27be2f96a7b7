/*
 * Carries one immutable int position as an event payload.
 */
package com.ebay.app.postAd.events;

public class PositionEvent {

    private final int position;

    public PositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

}
