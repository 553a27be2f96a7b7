package com.ebay.app.common.events;

/**
 * Wrapper for sending out a string
 */
public class TextHolder {
    private final String text;

    /**
     * The text is passed through unchanged, and may be null or empty.
     */
    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
