/*
 * Sets a carousel item's plain title from the ad, using an empty title for a null ad, after
 * resetting the price text size to 16.
 */
package com.ebay.app.carousel.binders;

import com.ebay.app.carousel.holders.TitleViewHolder;
import com.ebay.app.common.models.ad.Ad;

public class TitleBinder {

    private TitleViewHolder holder;
    
    public TitleBinder(TitleViewHolder holder) {
        this.holder = holder;
    }
    
    public void bindAd(Ad ad) {
        holder.setPriceTextSize(16);
        if (ad != null) {
            holder.setTitle(ad.getTitle());
        } else {
            holder.setTitle("");
        }
    }
}
