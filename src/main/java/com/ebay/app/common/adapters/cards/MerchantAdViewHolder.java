package com.ebay.app.common.adapters.cards;

import android.widget.ImageView;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.core.logging.StringUtils;

/**
 * Presenter for merchant ads in the list; falls back to the merchant logo when the ad has no image.
 */
public class MerchantAdViewHolder extends AdCardPresenter<AdViewHolder> {
    public MerchantAdViewHolder(AdViewHolder holder) {
        super(holder);
    }

    @Override
    public void bind(Ad ad) {
        // Base binding runs first, so clearing the post date and hiding the favorites overrides
        // what it set.
        super.bind(ad);
        reset();
        hideFavorites();
    }

    @Override
    public void bindImage(Ad ad) {
        String url = getImageUrl(ad);
        boolean isThumbnailImageAvailable = hasThumbnailImage(ad);

        if (isThumbnailImageAvailable) {
            super.bindImage(ad);
        } else {
            // With no pictures and no jobs logo, the merchant logo is shown uncropped; a null logo
            // URL falls back to the placeholder.
            view.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (url != null) {
                view.loadImage(url);
            }
            else {
                view.setImageResource(getNoImagePlaceholder());
            }
        }
    }

    @Override
    public String getImageUrl(Ad ad) {
        return hasThumbnailImage(ad) ? super.getImageUrl(ad) : ad.getCasMerchantLogoURL();
    }

    public void reset() {
        view.clearPostDate();
    }

    /**
     * True when the ad has pictures, or for jobs ads when the business logo URL is non-blank.
     * getPictures must not be null.
     */
    private boolean hasThumbnailImage(Ad ad) {
        boolean hasImageUrl = ad.getPictures().size() > 0;
        if (ad.isJobsAd()) {
            return hasImageUrl || !StringUtils.isBlank(ad.getJobListingBusinessLogoUrl());
        }
        return hasImageUrl;
    }
}
