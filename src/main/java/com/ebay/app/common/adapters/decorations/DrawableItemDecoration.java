/*
 * Draws a drawable divider between RecyclerView rows: getItemOffsets reserves dividerHeight pixels
 * above each row except adapter position 0, and onDraw paints the drawable across the padded width
 * just below each attached child. A dividerHeight of 0 turns off both the gap and the drawing.
 * equals treats all instances as equal, so any check that uses equals sees two of them as the same
 * decoration.
 */
package com.ebay.app.common.adapters.decorations;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DrawableItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable drawable;
    private int dividerHeight;

    public DrawableItemDecoration(Drawable drawable, int dividerHeight) {
        this.drawable = drawable;
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Position 0 gets no top gap, so the gaps fall only between rows.
        if (parent.getChildAdapterPosition(view) == 0 || dividerHeight == 0) {
            return;
        }

        outRect.top = dividerHeight;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (dividerHeight == 0) {
            return;
        }

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: a child with bottom 200, bottom margin 8 and dividerHeight 2 gets a band
            // from 208 to 210, which fills the next row's reserved gap when that row has no top
            // margin.
            final int bottomMargin = child.getBottom() + params.bottomMargin;
            final int top = bottomMargin;
            final int bottom = dividerHeight + bottomMargin;

            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof DrawableItemDecoration;
    }

    @Override
    public int hashCode() {
        // Based only on the class name, which keeps it consistent with equals treating every
        // instance as equal.
        return getClass().getName().hashCode();
    }
}
