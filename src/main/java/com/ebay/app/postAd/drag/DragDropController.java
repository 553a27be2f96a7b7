/*
 * Runs one drag at a time from a source view over registered drop targets. startDrag records the
 * view, source and payload and dims the view. handleTouchEvent then turns each touch into enter,
 * over and exit notices for the target under the finger. When the finger lifts, the hovered target
 * is asked to accept and, if it does, gets the drop. After a cancel, a refusal or a lift over no
 * target, the source is told the drag ended. Every registered DragDropListener hears both the
 * start and the end.
 */
package com.ebay.app.postAd.drag;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a drag of a view over the drop targets registered with it. The drag source hands it its
 * touch events while a drag is on; the target under the finger is told when the finger enters,
 * moves over and leaves it, and gets the drop when the finger is lifted over it and it accepts.
 * A drag that ends anywhere else is reported to the source as ended without a drop.
 */
public class DragDropController {

    /**
     * Hears that a drag starts and ends.
     */
    public interface DragDropListener {
        void onDragStart(DragSource src, Object data);

        void onDragEnd();
    }

    /**
     * The view's own alpha is saved in draggedViewAlpha and restored in endDrag.
     */
    private static final float DRAGGED_ALPHA = 0.5f;

    private final List<DragDropListener> listeners = new ArrayList<>();
    private final List<DragTargetListener> dropTargets = new ArrayList<>();
    /**
     * Reused buffers for hit testing and screen position, so no objects are allocated per touch
     * event.
     */
    private final Rect hitRect = new Rect();
    private final int[] location = new int[2];

    private boolean dragging;
    private View draggedView;
    private DragSource dragSource;
    private DragPayload payload;
    /**
     * The target the finger was last over, or null; moveTo compares against it to choose between
     * enter, exit and over.
     */
    private DragTargetListener currentTarget;
    private float draggedViewAlpha;

    public DragDropController(Context context) {
    }

    public void addDragListener(DragDropListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addDropTarget(DragTargetListener target) {
        if (!dropTargets.contains(target)) {
            dropTargets.add(target);
        }
    }

    /**
     * Starts dragging view for source, when the source allows it.
     */
    public void startDrag(View view, DragSource source, Object data) {
        // A startDrag during a drag is ignored, as is one whose source has dragging disabled.
        if (dragging || !source.isDragEnabled()) {
            return;
        }
        dragging = true;
        draggedView = view;
        dragSource = source;
        payload = new DragPayload(data);
        currentTarget = null;
        draggedViewAlpha = view.getAlpha();
        view.setAlpha(DRAGGED_ALPHA);
        // The loop runs over a copy, so a listener may add listeners during the callback without a
        // ConcurrentModificationException.
        for (DragDropListener listener : new ArrayList<>(listeners)) {
            listener.onDragStart(source, data);
        }
    }

    public boolean interceptTouchEvent(MotionEvent event) {
        return dragging;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        // Raw coordinates are screen positions, the same space used by getGlobalVisibleRect and
        // getLocationOnScreen.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Moving to the lift point first makes currentTarget match the final position
                // before drop reads it.
                moveTo(x, y);
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel never drops: the hovered target gets its exit and the source is told
                // the drag ended.
                if (currentTarget != null) {
                    notifyTarget(currentTarget, x, y, Notice.EXIT);
                }
                endDrag(false);
                break;
            default:
                break;
        }
        return true;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean handleUnhandledMove(View focused, int direction) {
        return false;
    }

    private void moveTo(int x, int y) {
        DragTargetListener target = findTarget(x, y);
        // Example: moving from target A to target B sends EXIT to A, then ENTER to B. Staying over
        // A sends OVER. Moving off all targets sends only EXIT.
        if (target != currentTarget) {
            if (currentTarget != null) {
                notifyTarget(currentTarget, x, y, Notice.EXIT);
            }
            if (target != null) {
                notifyTarget(target, x, y, Notice.ENTER);
            }
            currentTarget = target;
        } else if (target != null) {
            notifyTarget(target, x, y, Notice.OVER);
        }
    }

    private void drop(int x, int y) {
        DragTargetListener target = currentTarget;
        boolean dropped = false;
        if (target != null) {
            notifyTarget(target, x, y, Notice.EXIT);
            // A target that is the dragged view itself is never asked to accept and never gets a
            // drop.
            if (target != draggedView && notifyTarget(target, x, y, Notice.ACCEPT)) {
                notifyTarget(target, x, y, Notice.DROP);
                dropped = true;
            }
        }
        endDrag(dropped);
    }

    private void endDrag(boolean dropped) {
        View view = draggedView;
        DragSource source = dragSource;
        // State is cleared before the callbacks, so dragging is already false when listeners hear
        // onDragEnd.
        dragging = false;
        draggedView = null;
        dragSource = null;
        currentTarget = null;
        view.setAlpha(draggedViewAlpha);
        // A successful drop is not reported to the source here.
        if (!dropped) {
            source.onDragStateChanged(view, false);
        }
        for (DragDropListener listener : new ArrayList<>(listeners)) {
            listener.onDragEnd();
        }
    }

    private DragTargetListener findTarget(int x, int y) {
        // The first registered target containing the point wins, so addDropTarget order settles
        // overlaps. Targets that are not Views are never hit.
        for (DragTargetListener target : dropTargets) {
            if (target instanceof View) {
                View view = (View) target;
                if (view.isShown() && view.getGlobalVisibleRect(hitRect) && hitRect.contains(x, y)) {
                    return target;
                }
            }
        }
        return null;
    }

    private enum Notice { ENTER, OVER, EXIT, ACCEPT, DROP }

    private boolean notifyTarget(DragTargetListener target, int x, int y, Notice notice) {
        // For a target that is not a View, the offsets equal the screen position. Example: a touch
        // at (300, 500) over a view whose top left is at (100, 400) gives offsets (200, 100).
        int xOffset = x;
        int yOffset = y;
        if (target instanceof View) {
            ((View) target).getLocationOnScreen(location);
            xOffset = x - location[0];
            yOffset = y - location[1];
        }
        switch (notice) {
            case ENTER:
                target.onDragEnter(dragSource, x, y, xOffset, yOffset, payload, draggedView);
                return true;
            case OVER:
                target.onDragOver(dragSource, x, y, xOffset, yOffset, payload, draggedView);
                return true;
            case EXIT:
                target.onDragExit(dragSource, x, y, xOffset, yOffset, payload, draggedView);
                return true;
            case ACCEPT:
                return target.acceptDrop(dragSource, x, y, xOffset, yOffset, payload, draggedView);
            default:
                target.onDrop(dragSource, x, y, xOffset, yOffset, payload, draggedView);
                return true;
        }
    }
}
