/*
 * Shows a list card for ads with the ZIP_RECRUITER_AD display type. It keeps the base holder's
 * behaviour and only supplies its presenter and its display type. Whatever the ad, binding goes
 * through a new ImageAdCardPresenter.
 */
package com.ebay.app.externalPartner.viewholders;

import android.view.View;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.cards.AdCardPresenter;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.adapters.cards.ImageAdCardPresenter;
import com.ebay.app.common.models.ad.Ad;

public class ZipRecruiterAdViewHolder extends AdViewHolder {

    public ZipRecruiterAdViewHolder(View itemView,
            AdListRecyclerViewAdapter adapter,
            BaseRecyclerViewAdapter.ItemInteractionListener interactionListener) {
        super(itemView, adapter, interactionListener);
    }

    @Override
    public AdCardPresenter createAdBinder(Ad ad) {
        // Any ad gets the same image-card presenter, built from this holder.
        return new ImageAdCardPresenter<>(this);
    }

    @Override
    public AdListRecyclerViewAdapter.DisplayType getDisplayType() {
        return AdListRecyclerViewAdapter.DisplayType.ZIP_RECRUITER_AD;
    }
}
