/*
 * Gives each ad in a three-item grid a 1dp gap on one side and, for one item in every group of
 * three, a 1dp gap below. Which side and which item get the gap depends on whether the span lookup
 * reports its largest item at the top. Every offset is zeroed first, so each branch only sets the
 * edges it needs. Any two instances compare equal, whatever lookup they hold.
 */
package com.ebay.app.home.adapters.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.home.layoutManagers.ThreeItemGridSpanSizeLookup;

/**
 * An item decoration for the three item grid of Ads on the home page of the app.
 *
 * This item decoration ensures there's proper spacing between the ads.
 */

public class ThreeItemGridItemDecoration extends RecyclerView.ItemDecoration {

  private ThreeItemGridSpanSizeLookup spanSizeLookup;

  public ThreeItemGridItemDecoration(final ThreeItemGridSpanSizeLookup spanSizeLookup) {
    this.spanSizeLookup = spanSizeLookup;
  }

  @Override
  public void getItemOffsets(final Rect outRect,
                final View view,
                final RecyclerView parent,
                final RecyclerView.State state) {

    int position = parent.getChildAdapterPosition(view);

    // Zeroing all four edges here means no edge is left over from another branch or an earlier
    // call.
    outRect.left = 0;
    outRect.right = 0;
    outRect.top = 0;
    outRect.bottom = 0;

    // With the large item on top, single-span items get a left gap, and positions 1, 4, 7 get a
    // bottom gap (for example, 4 % 3 == 1).
    if (spanSizeLookup.getLargestItemPosition() == ThreeItemGridSpanSizeLookup.LargestItemPosition.TOP) {

      if (spanSizeLookup.getSpanSize(position) == 1) {
        outRect.left = ViewUtils.dpToPx(view.getContext(), 1);
      }

      if (position % 3 == 1) {
        outRect.bottom = ViewUtils.dpToPx(view.getContext(), 1);
      }

    } else {

      // Otherwise single-span items get a right gap, and positions 0, 3, 6 get a bottom gap (for
      // example, 3 % 3 == 0).
      if (spanSizeLookup.getSpanSize(position) == 1) {
        outRect.right = ViewUtils.dpToPx(view.getContext(), 1);
      }

      if (position % 3 == 0) {
        outRect.bottom = ViewUtils.dpToPx(view.getContext(), 1);
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    // Equality ignores the lookup, so a new decoration equals an existing one, and the class-name
    // hash stays consistent with that.
    return this == o || o instanceof ThreeItemGridItemDecoration;
  }

  @Override
  public int hashCode() {
    return getClass().getName().hashCode();
  }
}
