package com.ebay.app.home.layoutManagers;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Spans of a two-row horizontal grid laid out in groups of three: one large item filling both
 * rows and two small items stacked beside it. The large item is the first of each group (TOP) or
 * the last (BOTTOM).
 */
public class ThreeItemGridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public enum LargestItemPosition {
        TOP,
        BOTTOM
    }

    private final LargestItemPosition largestItemPosition;

    public ThreeItemGridSpanSizeLookup(LargestItemPosition largestItemPosition) {
        this.largestItemPosition = largestItemPosition;
    }

    public LargestItemPosition getLargestItemPosition() {
        return largestItemPosition;
    }

    @Override
    public int getSpanSize(int position) {
        int largePosition = largestItemPosition == LargestItemPosition.TOP ? 0 : 2;
        return position % 3 == largePosition ? 2 : 1;
    }
}
