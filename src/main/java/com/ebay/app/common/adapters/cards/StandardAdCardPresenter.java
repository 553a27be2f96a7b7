/*
 * Binds like the base presenter, then hides favorites, clears the post date and hides the aligned
 * partner tag on every card.
 */
package com.ebay.app.common.adapters.cards;

import com.ebay.app.common.models.ad.Ad;

public class StandardAdCardPresenter extends AdCardPresenter<AdViewHolder> {

    public StandardAdCardPresenter(AdViewHolder adViewHolder) {
        super(adViewHolder);
    }

    @Override
    public void bind(Ad ad) {
        super.bind(ad);

        hideFavorites();

        view.clearPostDate();
        view.hidePartnerTagAligned();
    }
}
