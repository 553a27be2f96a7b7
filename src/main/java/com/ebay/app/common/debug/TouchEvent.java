package com.ebay.app.common.debug;

import android.view.MotionEvent;

/**
 * Bus event containing a motion event from the overlay, sent this way so the rest
 * of the app can consume touches that happen on top of the log.
 */
public class TouchEvent {

    // The underlying motion event.
    public MotionEvent event;

    /**
     * The framework recycles MotionEvents after dispatch, so receivers that keep one should copy
     * it.
     */
    public TouchEvent(MotionEvent event) {
        this.event = event;
    }
}
