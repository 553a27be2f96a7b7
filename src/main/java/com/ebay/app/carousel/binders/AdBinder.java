/*
 * Keeps the item view holder and context it is built with, and is called with each ad that
 * CarouselItemViewHolder binds, after the base holder has bound that ad.
 */
package com.ebay.app.carousel.binders;

import android.content.Context;

import com.ebay.app.carousel.holders.CarouselItemViewHolder;
import com.ebay.app.common.models.ad.Ad;

public class AdBinder {

    private CarouselItemViewHolder holder;
    private Context context;

    public AdBinder(CarouselItemViewHolder holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    public void bindAd(Ad ad) {
    }
}
