package com.ebay.app.common.events;

/**
 * Simple wrapper to send position in an event
 */
public class PositionHolder {
    private int position;

    /**
     * Stored as given, with no range check, so negative positions pass through.
     */
    public PositionHolder(int position) {
        this.position = position;
    }

    public int getPosition() { return position; }
}
