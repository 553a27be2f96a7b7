package com.ebay.app.home.layoutManagers;

import androidx.recyclerview.widget.GridLayoutManager;

import com.ebay.app.common.profile.AdRepository;

/**
 * Spans of a two-column grid of at most four ads. Four or two ads fill two-by-two or one row; a
 * single ad takes the whole width, and of three ads the first (TOP) or the last (BOTTOM) does.
 */
public class FourItemMaxGridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public enum LargestItemPosition {
        TOP,
        BOTTOM
    }

    private final LargestItemPosition largestItemPosition;
    private final AdRepository adRepository;

    public FourItemMaxGridSpanSizeLookup(LargestItemPosition largestItemPosition, AdRepository adRepository) {
        this.largestItemPosition = largestItemPosition;
        this.adRepository = adRepository;
    }

    public LargestItemPosition getLargestItemPosition() {
        return largestItemPosition;
    }

    @Override
    public int getSpanSize(int position) {
        int count = Math.min(adRepository.getCurrentSize(), 4);
        if (count == 1) {
            return 2;
        }
        if (count == 3) {
            int largePosition = largestItemPosition == LargestItemPosition.TOP ? 0 : 2;
            return position == largePosition ? 2 : 1;
        }
        return 1;
    }
}
