package com.ebay.app.common.events;

/**
 * Container for holding a message that's sent in an event
 */
public class MessageHolder {
    private String message;

    /**
     * The message is stored unchanged, and may be null.
     */
    public MessageHolder(String message) {
        this.message = message;
    }
}
