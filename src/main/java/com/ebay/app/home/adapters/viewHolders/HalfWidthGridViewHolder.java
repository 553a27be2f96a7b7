/*
 * Sizes each ad to half the parent RecyclerView's inner width. After bind, a one-time pre-draw
 * listener reads the parent's width and padding and sets the item width. Items spanning two
 * columns are drawn square by the frame layout, and all others get a height of half their width.
 * super.bind then fills in the ad content.
 */
package com.ebay.app.home.adapters.viewHolders;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.views.SquarableFrameLayout;
import com.ebay.app.home.adapters.MaxAdsAdapter;

/**
 * Displays ad items that fill half of the parent's width as a grid
 */
public class HalfWidthGridViewHolder extends AdViewHolder<MaxAdsAdapter> {


    public HalfWidthGridViewHolder(final View itemView,
                                   final MaxAdsAdapter adapter,
                                   final BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
        super(itemView, adapter, actionListener);
    }

    @Override
    public void bind(Ad ad) {
        GridLayoutManager.SpanSizeLookup lookup = getAdapter().getSpanSizeLookup();
        // An item is square only when a lookup exists and reports span 2 for this position. A null
        // lookup makes every item non-square.
        boolean isSquared = lookup != null && lookup.getSpanSize(getAdapterPosition()) == 2;
        ((SquarableFrameLayout) itemView).setSquared(isSquared);
        final boolean finalIsSquared = isSquared;
        itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes the sizing run once per bind rather than before
                // every frame.
                itemView.getViewTreeObserver().removeOnPreDrawListener(this);

                // When the item has no parent, the sizes are left unchanged.
                RecyclerView recyclerView = (RecyclerView) itemView.getParent();
                if (recyclerView != null) {
                    // For example, a width of 1080 with 16px padding on each side gives (1080 -
                    // 32) / 2 = 524 wide, and 262 tall when not square.
                    int viewWidth = (recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight()) / 2;
                    itemView.getLayoutParams().width = viewWidth;
                    if (!finalIsSquared) {
                        itemView.getLayoutParams().height = (int) (viewWidth * (1.0 / 2));
                    }
                }
                // Returning true lets the current draw go ahead with the new sizes.
                return true;
            }
        });
        super.bind(ad);
    }
}
