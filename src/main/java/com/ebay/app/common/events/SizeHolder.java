package com.ebay.app.common.events;

/**
 * Wrapper for sending a size through an event
 */
public class SizeHolder {
    private int size;

    /**
     * Stored as given, without any range check or adjustment.
     */
    public SizeHolder(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
