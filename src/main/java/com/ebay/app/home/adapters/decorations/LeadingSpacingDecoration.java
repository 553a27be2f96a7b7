package com.ebay.app.home.adapters.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A decoration that allows a {@link androidx.recyclerview.widget.RecyclerView} to be displayed with a leading padding
 * and the same spacing after each item.
 */
public class LeadingSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Used unchanged as a pixel offset.
     */
    private int spacing;

    /**
     * Constructor for the decoration
     *
     * @param spacing the space to place before the first item and after each item
     */
    public LeadingSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every side is set on each call so nothing carries over in the rect. With spacing 8 and
        // three items the row reads 8, item, 8, item, 8, item, 8.
        outRect.right = spacing;
        outRect.top = 0;
        outRect.bottom = 0;
        outRect.left = 0;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = spacing;
        }
    }
}
