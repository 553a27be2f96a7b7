/*
 * Presents partner ads. The constructor clears the post date, hides favorites and sets a centered
 * no-image placeholder once per holder. Binding then uses its own partner tag, location and
 * favorites behaviour, with the progress bar shown.
 */
package com.ebay.app.common.adapters.cards;

import android.text.TextUtils;
import android.widget.ImageView;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;

/**
 * Simple AdCardPresenter for Partner Ad instances.
 */
public class PartnerAdCardPresenter extends AdCardPresenter<AdViewHolder> {

    public PartnerAdCardPresenter(AdViewHolder adViewHolder) {
        super(adViewHolder);

        view.clearPostDate();
        view.hideFavorites();
        setupPlaceholderImage();
    }

    @Override
    public void bindPartnerTag(Ad ad) {
        view.hidePartnerTagAligned();
        view.setPartnerSize(R.drawable.ebay_logo, R.string.partnerTag);
    }

    /**
     * Base bind calls its own private reset, and this public method does not override it, so only
     * direct callers reach this hide.
     */
    public void reset() {
        view.hide();
    }

    private void setupPlaceholderImage() {
        view.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setImageResource(getNoImagePlaceholder());
        view.updateImagePlaceholder();
    }

    @Override
    public void bindLocation(Ad ad) {
        // Uses the raw location name rather than the best localized location, and hides the city
        // when the name is empty.
        if (TextUtils.isEmpty(ad.getLocationName())) {
            view.hideCity();
        } else {
            view.setCity(ad.getLocationName());
        }
    }

    @Override
    public void bindFavoritesToggle(Ad ad) {
        // Intentionally left blank - we don't show favorites for partner ads
    }

    /**
     * Makes prepareViews show the progress bar.
     */
    @Override
    public boolean showsProgressBar() {
        return true;
    }
}
