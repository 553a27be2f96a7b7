/*
 * A thumbnail cell in a square-cell grid that takes part in drag-and-drop reordering, both as a
 * drag listener and as a drop target. Once bindDragController stores the grid and registers the
 * view with the controller, a drag entering the cell sets a flag that dispatchDraw turns into a
 * thick border. Leaving the cell clears the flag, and a drop asks the grid to move views. Both the
 * border and drop acceptance need a picture and a bound grid.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ebay.app.R;
import com.ebay.app.common.models.AdPicture;
import com.ebay.app.postAd.drag.DragDropController;
import com.ebay.app.postAd.drag.DragDropController.DragDropListener;
import com.ebay.app.postAd.drag.DragPayload;
import com.ebay.app.postAd.drag.DragSource;
import com.ebay.app.postAd.drag.DragTargetListener;

/**
 * Thumbnail of an ad picture that can be reordered by drag and drop.
 */
public class AdPictureView extends FrameLayout implements DragDropListener, DragTargetListener {
    /**
     * Found in the inflated thumbnail layout; setPicture fills it and makes it visible.
     */
    private ImageView thumbnail;
    /**
     * Gates both acceptDrop and the drag-enter border, so an empty cell never lights up or takes a
     * drop.
     */
    private boolean hasPicture = false;
    private Paint borderPaint;
    /**
     * Read by dispatchDraw to decide whether to stroke the border over the children.
     */
    private boolean dragEntered;
    /**
     * Null until bindDragController runs; while null, isEnabled returns false and onDrop does
     * nothing.
     */
    private SquareCellsDragGridLayout dragGridLayout;
    private DragDropController dragController;
    private AdPicture model;

    public AdPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public boolean hasPicture() {
        return hasPicture;
    }

    /**
     * Also sets hasPicture, so the cell starts accepting drops from this point on.
     */
    public void setPicture(int resourceId) {
        thumbnail.setImageDrawable(getResources().getDrawable(resourceId));
        hasPicture = true;
        thumbnail.setVisibility(View.VISIBLE);
    }

    /**
     * The stroke is centred on the rectangle edges drawn in dispatchDraw, so only about half of
     * the 20-pixel width falls inside the view.
     */
    public void initView() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(20);
        borderPaint.setColor(getResources().getColor(R.color.titleEnd));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.post_ad_picture_thumbnail, this, true);
        thumbnail = (ImageView) findViewById(R.id.picture);
        int gap = getResources().getDimensionPixelSize(R.dimen.postad_pictures_margin);
        // Equal padding on all four sides insets the thumbnail from the cell edges, which leaves
        // room for the border.
        setPadding(gap, gap, gap, gap);
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onDragStart(DragSource src, Object data) {
    }


    // DragTargetListener Interface methods

    @Override
    public void onDrop(DragSource src, int x, int y, int xOffset, int yOffset, DragPayload dragInfo, Object dropTarget) {
        // A drop on a cell that was never bound is ignored.
        if (dragGridLayout == null) {
            return;
        }
        // The drop target is cast to View and handed, with this cell, to the grid's moveChild.
        dragGridLayout.moveChild((View) dropTarget, this);
    }

    @Override
    public void onDragEnter(DragSource src, int x, int y, int xOffset, int yOffset, DragPayload dragInfo, Object dropTarget) {
        // Uses the same condition as acceptDrop, so the border appears only where a drop would be
        // accepted.
        if (isEnabled() && hasPicture()) {
            setDragEntered(true);
            invalidate();
        }
    }

    @Override
    public void onDragOver(DragSource src, int x, int y, int xOffset, int yOffset, DragPayload dragInfo, Object dropTarget) {
        // Do Nothing
    }

    @Override
    public void onDragExit(DragSource src, int x, int y, int xOffset, int yOffset, DragPayload dragInfo, Object dropTarget) {
        // Cleared without a check, so any border from an earlier enter is removed.
        setDragEntered(false);
        invalidate();
    }

    protected void setDragEntered(boolean isEntered) {
        dragEntered = isEntered;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the border is painted on top of the thumbnail.
        super.dispatchDraw(canvas);
        if (dragEntered) {
            // draw a rectangular border around the view
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), borderPaint);
        }
    }

    @Override
    public boolean acceptDrop(DragSource src, int x, int y, int xOffset, int yOffset, DragPayload dragInfo, Object dropTarget) {
        return (isEnabled() && hasPicture());
    }

    @Override
    public boolean isEnabled() {
        // Both the platform enabled state and a bound grid are required; acceptDrop and
        // onDragEnter rely on this.
        if (!super.isEnabled())
            return false;

        // Without a bound grid layout this view is not relevant as a drop target.
        if (dragGridLayout == null)
            return false;

        return true;
    }


    /**
     * Stores the grid even when the controller is null, but only a non-null controller gets the
     * view registered as a listener and as a drop target.
     */
    public void bindDragController(SquareCellsDragGridLayout cellLayout, DragDropController dragController) {
        this.dragGridLayout = cellLayout;
        this.dragController = dragController;

        if (this.dragController != null ) {
            dragController.addDragListener((DragDropListener) this);
            dragController.addDropTarget((DragTargetListener) this);
        }
    }

    /**
     * Unlike setPicture, this changes only the flag and leaves the thumbnail image and visibility
     * as they are.
     */
    public void setHasPicture(boolean hasPicture) {
        this.hasPicture = hasPicture;
    }

    public AdPicture getModel() {
        return model;
    }

    public void setModel(AdPicture model) {
        this.model = model;
    }
}
