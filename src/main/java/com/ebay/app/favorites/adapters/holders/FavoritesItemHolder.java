package com.ebay.app.favorites.adapters.holders;

import com.ebay.app.common.adapters.cards.AdCardPresenter;
import com.ebay.app.common.adapters.cards.AdViewHolder;
import com.ebay.app.common.models.ad.Ad;

/**
 * Favorites card presenter. DELETED, ARCHIVED and EXPIRED ads are dimmed and marked as not
 * available.
 */
public class FavoritesItemHolder extends AdCardPresenter<AdViewHolder> {
    private EndedStatusChecker statusChecker = new EndedStatusChecker();

    FavoritesItemHolder(AdViewHolder view) {
        super(view);
    }

    @Override
    public void bind(Ad ad) {
        super.bind(ad);
        Ad.AdStatus status = ad.getStatus();
        // A null status throws inside the switch.
        if (statusChecker.isEndedStatus(status)) {
            // Ad is no longer available: show it dimmed
            hidePrice();
            hideLocation();
            clearPostDate();
            hideFeatureBanner();
            hideAttributes();
            if (config.isHighlightEnabledFlag()) {
                setSimilarButton(ad, "WatchList", "RelatedItemViewMore");
                view.showFavoritesNotAvailable();
            } else {
                hideSimilarButton();
                view.showAdNotAvailable();
            }
            showNotAvailableMessage();
            // Half alpha dims ended ads. The other branch sets alpha back to 1 because recycled
            // holders would otherwise stay dimmed.
            setThumbnailAlpha(0.5f);
            setTitleAlpha(0.5f);
        } else {
            hideSimilarButton();
            hideNotAvailableMessage();
            // Both opacities are restored explicitly for the same reason.
            setThumbnailAlpha(1f);
            setTitleAlpha(1f);
        }
        hideFavorites();
    }

    /**
     * @param ad Ad currently being shown
     * @return true if the config flag allows it and the ad has a price drop
     */
    @Override
    protected boolean hasPriceDropped(Ad ad) {
        // When this config check is false, no price drop is reported, whatever the ad.
        return config.getCookiePolicyUrl() ? super.hasPriceDropped(ad) : false;
    }

    @Override
    protected void showRegularPrice() {
        super.showRegularPrice();
        // The badge is hidden after the base price is shown, so favorites cards never show
        // it.
        view.hideBadge();
    }

    static class EndedStatusChecker {
        boolean isEndedStatus(Ad.AdStatus status) {
            // Any status not listed here, including ones added to the enum later, counts as
            // available.
            switch (status) {
                case DELETED:
                case ARCHIVED:
                case EXPIRED:
                    return true;
                default:
                    return false;
            }
        }
    }
}
