/*
 * Makes single-span ads square via SquarableFrameLayout. Wider items get a one-time pre-draw
 * listener that sets their height to half their measured width. super.bind then fills in the ad
 * content.
 */
package com.ebay.app.home.adapters.viewHolders;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;

import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.views.SquarableFrameLayout;
import com.ebay.app.home.adapters.MaxAdsAdapter;

/**
 * Displays ad items as a grid; items taking a single span are squared, others are half as tall as they are wide
 */
public class SquareGridItemViewHolder extends AdViewHolder<MaxAdsAdapter> {


    public SquareGridItemViewHolder(final View itemView,
                                    final MaxAdsAdapter adapter,
                                    final BaseRecyclerViewAdapter.ItemInteractionListener actionListener) {
        super(itemView, adapter, actionListener);
    }

    @Override
    public void bind(Ad ad) {
        GridLayoutManager.SpanSizeLookup lookup = getAdapter().getSpanSizeLookup();
        // A missing lookup counts as not square, so such items take the half-height path.
        boolean isSquared = lookup != null && lookup.getSpanSize(getAdapterPosition()) == 1;
        ((SquarableFrameLayout) itemView).setSquared(isSquared);

        if (!isSquared) {
            itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes the height change run once per bind.
                    itemView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // Uses the width measured in this layout pass, for example 600px gives a
                    // height of 300px.
                    int viewWidth = itemView.getMeasuredWidth();
                    itemView.getLayoutParams().height = (int) (viewWidth * (1.0 / 2));

                    return true;
                }
            });
        }
        super.bind(ad);
    }

}
