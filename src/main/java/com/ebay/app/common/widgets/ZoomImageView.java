/*
 * Turns touches into zoom and pan steps on the suppMatrix from ZoomImageViewBase: a
 * ScaleGestureDetector handles pinches, and a GestureDetector handles single taps, double taps and
 * drags. Every zoom goes through zoomBy, which keeps the scale between 1 and MAX_SCALE, calls
 * applyMatrix, and tells the zoom listener only when the picture crosses between unzoomed and
 * zoomed. Drags pan only while getScale is above 1.
 */
package com.ebay.app.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A picture that can be zoomed by pinching or double tapping, and moved while zoomed. Listeners
 * hear of single taps and of zooming in and out.
 */
public class ZoomImageView extends ZoomImageViewBase {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    public interface SingleTapListener {
        void onSingleTap();
    }

    public interface ZoomListener {
        void onZoomedIn();

        void onZoomedOut();
    }

    private SingleTapListener singleTapListener;
    private ZoomListener zoomListener;
    /**
     * The last state reported to the zoom listener, compared in zoomBy so the listener is told
     * only of changes.
     */
    private boolean zoomed;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Returning true consumes the step, so each scale factor is relative to the
                // previous event and multiplies onto the current scale.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only once the double-tap window has passed, so a
                // double tap never also counts as a single tap.
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    // A factor of 1 / scale gives a target of exactly 1, which resets the matrix;
                    // a scale of 3, for example, uses 1/3.
                    zoomBy(1f / getScale(), e.getX(), e.getY());
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    // A zoomed picture pans; the pager around it must not turn the page.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The distances are the previous position minus the current one, so they are
                    // negated to make the picture follow the finger.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }
                // Returning false leaves an unzoomed drag unhandled and does not block
                // interception by the parent.
                return false;
            }
        });
    }

    public void setSingleTapListener(SingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: at scale 3 a pinch factor of 2 asks for 6, which is capped to 4, so the step
        // applied is 4 / 3.
        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
        float applied = target / getScale();
        suppMatrix.postScale(applied, applied, focusX, focusY);
        if (target == 1f) {
            // reset sets the identity matrix, dropping any pan offset along with the scale.
            suppMatrix.reset();
        }
        applyMatrix();
        boolean nowZoomed = target > 1f;
        if (nowZoomed != zoomed) {
            zoomed = nowZoomed;
            if (zoomListener != null) {
                if (zoomed) {
                    zoomListener.onZoomedIn();
                } else {
                    zoomListener.onZoomedOut();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // The gesture detector is the first operand, so it runs on every event even when the scale
        // detector handled it; swapping the operands would skip it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        // The base class handles the event only when neither detector claimed it.
        return handled || super.onTouchEvent(event);
    }
}
