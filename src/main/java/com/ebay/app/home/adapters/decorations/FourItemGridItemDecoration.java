package com.ebay.app.home.adapters.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.home.layoutManagers.FourItemMaxGridSpanSizeLookup;

/**
 * An item decoration for the four item grid of Ads on the home page of the app.
 *
 * This item decoration ensures there's proper spacing between each row of ads.
 */

public class FourItemGridItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * Only span sizes and which end holds the large item are read from this lookup. It must be the
   * same lookup the grid's layout manager uses, or the spacing will not match the layout.
   */
  private FourItemMaxGridSpanSizeLookup spanSizeLookup;

  public FourItemGridItemDecoration(final FourItemMaxGridSpanSizeLookup spanSizeLookup) {
    this.spanSizeLookup = spanSizeLookup;
  }

  @Override
  public void getItemOffsets(final Rect outRect,
                final View view,
                final RecyclerView parent,
                final RecyclerView.State state) {

    int position = parent.getChildAdapterPosition(view);

    // Small items form a two-by-two block. Sides facing another item get 4dp and outer sides get
    // 8dp (top/bottom) or 16dp (left/right), so neighbours share an 8dp gap (4 + 4).
    if (spanSizeLookup.getSpanSize(position) == 1) { // Is a small item

      // Positions 0 and 1 count as the first row, and every later small item is treated as the
      // second row.
      if (position <= 1) { // 1st row of ads
        outRect.top = ViewUtils.dpToPx(view.getContext(), 8);
        outRect.bottom = ViewUtils.dpToPx(view.getContext(), 4);
      } else { // 2nd row of ads
        outRect.top = ViewUtils.dpToPx(view.getContext(), 4);
        outRect.bottom = ViewUtils.dpToPx(view.getContext(), 8);
      }

      // Even positions go in the left column and odd positions in the right.
      if ((position % 2) == 0) { // Left column
        outRect.left = ViewUtils.dpToPx(view.getContext(), 16);
        outRect.right = ViewUtils.dpToPx(view.getContext(), 4);
      } else { // Right column
        outRect.left = ViewUtils.dpToPx(view.getContext(), 4);
        outRect.right = ViewUtils.dpToPx(view.getContext(), 16);
      }

    } else { // Is a large item

      // The large item spans the full width, so it gets 16dp on both sides, and its 4dp edge faces
      // the small items.
      if (spanSizeLookup.getLargestItemPosition() == FourItemMaxGridSpanSizeLookup.LargestItemPosition.TOP) {
        outRect.left = ViewUtils.dpToPx(view.getContext(), 16);
        outRect.right = ViewUtils.dpToPx(view.getContext(), 16);
        outRect.top = ViewUtils.dpToPx(view.getContext(), 8);
        outRect.bottom = ViewUtils.dpToPx(view.getContext(), 4);
      } else {
        outRect.left = ViewUtils.dpToPx(view.getContext(), 16);
        outRect.right = ViewUtils.dpToPx(view.getContext(), 16);
        outRect.top = ViewUtils.dpToPx(view.getContext(), 4);
        outRect.bottom = ViewUtils.dpToPx(view.getContext(), 8);
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    // Equality ignores the lookup, so any two instances are equal, and hashCode, based on the
    // class name, agrees with that.
    return this == o || o instanceof FourItemGridItemDecoration;
  }

  @Override
  public int hashCode() {
    return getClass().getName().hashCode();
  }
}
