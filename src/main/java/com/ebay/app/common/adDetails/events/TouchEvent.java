/*
 * Wraps a MotionEvent so that a touch can be passed around as an event object.
 */
package com.ebay.app.common.adDetails.events;

import android.view.MotionEvent;

public class TouchEvent {

    private MotionEvent motionEvent;

    public TouchEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }
}
