/*
 * The base holder for items inside a carousel. It binds through AdViewHolder and then hands the
 * same ad to an AdBinder built with this holder and its context. Subclasses add their own binders
 * after calling this bind.
 */
package com.ebay.app.carousel.holders;

import android.view.View;

import com.ebay.app.carousel.adapters.CarouselAdapter;
import com.ebay.app.carousel.binders.AdBinder;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.models.ad.Ad;

public class CarouselItemViewHolder extends AdViewHolder<CarouselAdapter> {

    private AdBinder binder;

    public CarouselItemViewHolder(View itemView, CarouselAdapter adapter,  BaseRecyclerViewAdapter.ItemInteractionListener listener) {
        super(itemView, adapter, listener);
        binder = new AdBinder(this, getContext());
    }

    @Override
    public void bind(Ad ad) {
        // The superclass bind runs before the binder, and subclasses that call super.bind first
        // inherit this order.
        super.bind(ad);
        binder.bindAd(ad);
    }
}
