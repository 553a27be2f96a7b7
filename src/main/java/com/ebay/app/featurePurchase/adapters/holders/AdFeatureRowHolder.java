package com.ebay.app.featurePurchase.adapters.holders;

import com.ebay.app.common.adapters.cards.AdCardPresenter;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.adapters.PurchasableAdListAdapter;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.views.FeatureListListener;
import com.ebay.core.logging.StringUtils;

import java.util.List;

/**
 * Card presenter that renders purchasable features for an ad.
 */
public class AdFeatureRowHolder extends AdCardPresenter<AdFeatureViewHolder> implements FeatureListListener {

    public AdFeatureRowHolder(AdFeatureViewHolder viewHolder) {
        super(viewHolder);
    }

    @Override
    public void bind(Ad ad) {
        // Generate the attribute text when it is missing
        if (StringUtils.isBlank(ad.getAttributeFieldText())) {
            // Filled in before super.bind, so the card is bound with attribute text present.
            ad.generateCarsAttributeFieldText();
        }
        // The base card binds first, and the feature views are drawn on top of it. Long clicks are
        // cleared last, so this row has none even if the base bind set one.
        super.bind(ad);
        bindFeatures(ad);
        hideFavorites();
    }

    /**
     * The container is shown before rendering, and the lists only after it.
     */
    private void bindFeatures(Ad ad) {
        // Show the feature container
        view.showFeatureContainer();

        // Set some state specific content
        if (view.isMyAdsMode()) {
            view.renderFull(ad);
        } else {
            view.renderListingOnly(ad);
        }

        // Show the feature and listing type lists
        view.showFeatureLists();
    }

    /**
     * Hands loaded features to the adapter, which forwards them to the fragment if it listens.
     */
    @Override
    public void onFeaturesLoaded(String adId, List<PurchasableFeature> features) {
        ((PurchasableAdListAdapter) view.getAdapter()).onFeaturesLoaded(adId, features);
    }
}
