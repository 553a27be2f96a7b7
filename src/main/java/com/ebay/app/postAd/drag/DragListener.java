package com.ebay.app.postAd.drag;

/**
 * Hears that a drag is over: success is true when the dragged view was dropped on a new place.
 */
public interface DragListener {
    void onDragFinished(boolean success);
}
