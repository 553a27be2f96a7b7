/*
 * Gives every RecyclerView item the same spacing: the horizontal value on both left and right, and
 * the vertical value on top and bottom. As a result, neighbouring items end up separated by twice
 * each value.
 */
package com.ebay.app.search.chips.spacing;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {
        outRect.right = outRect.left = horizontalSpacing;
        outRect.top = outRect.bottom = verticalSpacing;
    }
}
