/*
 * Wraps one reply text string, which is set once and read back unchanged.
 */
package com.ebay.app.quickReply.data;

public class QuickReplyText {

    private final String text;

    public QuickReplyText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
