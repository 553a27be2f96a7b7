package com.ebay.app.postAd.drag;

/**
 * What is being dragged, as given when the drag started.
 */
public class DragPayload {
    private final Object data;

    public DragPayload(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
