package com.ebay.app.common.adapters.cards;

import android.widget.ImageView;

import com.ebay.app.common.models.ad.Ad;

/**
 * AdCardPresenter for Image ads. Inherits from the Basic AdCardPresenter and adds an indicator that these ads
 * link out to an external page.
 */
public class ImageAdCardPresenter<T extends AdViewHolder> extends AdCardPresenter<AdViewHolder> {

    public ImageAdCardPresenter(T viewHolder) {
        super(viewHolder);
    }

    /**
     * The icon is shown after super.bind because prepareViews hides it.
     */
    @Override
    public void bind(Ad ad) {
        super.bind(ad);
        view.showLinkOutIcon();
    }

    /**
     * A fixed image from config replaces the ad's pictures and placeholder.
     */
    @Override
    public void bindImage(Ad ad) {
        view.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setImageResource(config.createExternalPartner().getImageResId());
    }
}
