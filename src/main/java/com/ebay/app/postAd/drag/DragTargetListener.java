package com.ebay.app.postAd.drag;

/**
 * A view that dragged views can be dropped on. x and y are the touch position on the screen,
 * xOffset and yOffset the same position within the target; draggedView is the view being dragged.
 */
public interface DragTargetListener {
    void onDrop(DragSource src, int x, int y, int xOffset, int yOffset, DragPayload dragInfo, Object draggedView);

    void onDragEnter(DragSource src, int x, int y, int xOffset, int yOffset, DragPayload dragInfo, Object draggedView);

    void onDragOver(DragSource src, int x, int y, int xOffset, int yOffset, DragPayload dragInfo, Object draggedView);

    void onDragExit(DragSource src, int x, int y, int xOffset, int yOffset, DragPayload dragInfo, Object draggedView);

    boolean acceptDrop(DragSource src, int x, int y, int xOffset, int yOffset, DragPayload dragInfo, Object draggedView);
}
