package com.ebay.app.quickReply.models;

/**
 * A ready-made reply that the user can send in a chat: its place in the list, its id and its
 * text.
 */
public class CannedReply {

    private final int order;
    private final int id;
    private final String text;

    public CannedReply(int order, int id, String text) {
        this.order = order;
        this.id = id;
        this.text = text;
    }

    public int getOrder() {
        return order;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
