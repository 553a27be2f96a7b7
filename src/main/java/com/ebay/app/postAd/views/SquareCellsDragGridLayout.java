/*
 * Lays out equal square cells and hands every touch, key and unhandled focus move to a
 * DragDropController, so setDragController must be called before any such event arrives. When a
 * drop is made, moveChild puts the dragged view at the target's position and reassigns ids so each
 * position keeps its id from cellIds. It then tells the DragListener.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ebay.app.postAd.drag.DragDropController;
import com.ebay.app.postAd.drag.DragListener;
import com.ebay.app.postAd.drag.DragSource;

/**
 * A two-dimensional grid of horizontally and vertically aligned elements of equal width and height.
 */
public class SquareCellsDragGridLayout extends SquareGridLayout implements DragSource
{
    DragDropController dragController;
    private DragListener dragListener;
    private int[] cellIds;

    public SquareCellsDragGridLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean isDragEnabled()
    {
        return true;
    }

    public void setDragController(DragDropController imageDragController)
    {
        this.dragController = imageDragController;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return dragController.handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return dragController.interceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return dragController.handleTouchEvent(event);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction)
    {
        return dragController.handleUnhandledMove(focused, direction);
    }

    @Override
    public void onDragStateChanged(View childImage, boolean isDragging)
    {
        if (dragListener != null) {
            // Passes the dragging flag unchanged as the onDragFinished argument.
            dragListener.onDragFinished(isDragging);
        }
    }

    public void moveChild(View toMoveView, View replacedView)
    {
        int index = 0;
        // replacedView must be a child; its current index is the target.
        while (getChildAt(index) != replacedView)
            index++;
        // Removing first shifts later children left, so a view moved forward lands after the
        // target. With A, B, C, moving A onto C gives B, C, A, while moving C onto A gives C, A,
        // B.
        removeView(toMoveView);
        addView(toMoveView, index);
        refreshChildIds();

        if (dragListener != null) {
            dragListener.onDragFinished(true);
        }

    }

    private void refreshChildIds()
    {
        // After the views are re-arranged, the id of the view must match the original id
        for (int i = 0; i < getChildCount(); i++) {
            // cellIds must hold at least one id per child, and setDragListenerAndIds must supply
            // it before any move.
            getChildAt(i).setId(cellIds[i]);
        }
    }

    public void setDragListenerAndIds(DragListener listener, int[] cellIds)
    {
        this.dragListener = listener;
        this.cellIds = cellIds;
    }
}
