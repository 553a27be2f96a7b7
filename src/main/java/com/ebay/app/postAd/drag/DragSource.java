package com.ebay.app.postAd.drag;

import android.view.View;

/**
 * A view whose children can be dragged. It hears when a drag of one of them ends.
 */
public interface DragSource {
    boolean isDragEnabled();

    /**
     * @param isDragging false once the drag of childImage has ended without a drop
     */
    void onDragStateChanged(View childImage, boolean isDragging);
}
