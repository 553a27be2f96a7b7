/*
 * Binds an embedded top-ad card: after the base binding it re-attaches the ad list card beside the
 * stub container, then fills the feature view with the ad's top-ad purchasable features. The
 * features come from the repository's cache when present. Otherwise a FeatureFetchListener is
 * registered, a load starts, and binding finishes in onLoaded for the matching ad id. Only
 * features of type AD_GP_TOP_AD are grouped, and the first of them drives the info icon and
 * dialog. Choosing an option starts checkout for an order built from a copy of the ad with the
 * embedded flag cleared.
 */
package com.ebay.app.embeddedtopad.viewholders;

import android.view.View;
import android.view.ViewGroup;

import com.ebay.app.R;
import com.ebay.app.common.adapters.cards.AdCardPresenter;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.RepositoryListener;
import com.ebay.app.embeddedtopad.views.EmbeddedTopAdFeatureView;
import com.ebay.app.embeddedtopad.views.OnEmbeddedFeatureClickListener;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.FeatureEligibility;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableFeatureGroup;
import com.ebay.app.featurePurchase.models.PurchasableItemGroup;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.models.SupportedFeature;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;
import com.ebay.app.featurePurchase.views.PurchasableFeatureRenderer;

import java.util.ArrayList;
import java.util.List;

class EmbeddedTopAdBinder extends AdCardPresenter<EmbeddedTopAdViewHolder> {

    private OnEmbeddedFeatureClickListener featureListener;
    private FeatureEligibility featureRules;
    private PurchasableFeatureRepository featureRepository;
    private FeatureFetchListener fetchListener;

    EmbeddedTopAdBinder(EmbeddedTopAdViewHolder view, FeatureEligibility featureRules, PurchasableFeatureRepository featureRepository, AppConfig appConfig) {
        super(view, appConfig);
        this.featureRules = featureRules;
        this.featureRepository = featureRepository;
    }

    @Override
    public void bind(Ad ad) {
        super.bind(ad);
        // Runs after the base bind, so the ad list card is restored before the feature view is
        // refreshed and bound.
        reset();
        bindFeatures(ad);
    }

    private void bindFeatures(final Ad ad) {
        view.refreshFeatureView();

        // An empty cached list is treated like a missing one and causes a new load.
        if (featureRepository.getPurchasableFeatures(ad.getId()) != null && !featureRepository.getPurchasableFeatures(ad.getId()).isEmpty()) {
            // We already have the purchasable features. Use it!
            bindPurchasedFeatures(ad, featureRepository.getPurchasableFeatures(ad.getId()));
        } else {
            // Load the features and bind them once they arrive
            if (fetchListener == null) {
                // Created once per binder and reused; it stores the ad passed to it here.
                fetchListener = new FeatureFetchListener(ad);
            }
            // The listener is registered before the load starts, and the feature view is shown at
            // once while loading.
            featureRepository.addListener(fetchListener);
            featureRepository.loadFeatures(ad);
            showFeature();
        }
    }

    OnEmbeddedFeatureClickListener getFeatureClickListener(final Ad topAd) {
        if (featureListener == null) {
            featureListener = new OnEmbeddedFeatureClickListener() {
                @Override
                public void onFeatureSelected(PurchasableFeature feature) {
                    purchaseFeature(feature, topAd);
                }
            };
        }
        return featureListener;
    }

    /**
     * When the ad list card has been detached from its parent, it is inserted back at the
     * container's current index, which puts it just before the container. When the card is already
     * a child, nothing changes.
     */
    private void reset() {
        View content = getItemView();
        ViewGroup viewGroup = (ViewGroup) content.findViewById(R.id.ad_list_card);
        if (viewGroup != null) {
            viewGroup = (ViewGroup) viewGroup.getParent();
            if (viewGroup != null) {
                int index = viewGroup.indexOfChild(view.getContainerView());
                if (viewGroup.indexOfChild(view.getAdListCard()) == -1) {
                    viewGroup.addView(view.getAdListCard(), index);
                }
            }
        }
    }

    private View getItemView() {
        return view.getItemView();
    }

    private void bindPurchasedFeatures(final Ad ad, List<PurchasableFeature> features) {
        PurchasableFeatureGroup featureGroup = groupTopAdFeatures(features);
        // The feature view is hidden if no top-ad feature exists or if the adapter has no
        // fragment, activity or context to render it.
        if (featureGroup == null || ((EmbeddedTopAdViewHolder) view).getAdapter().getContainingFragment() == null || ((EmbeddedTopAdViewHolder) view).getAdapter().getContainingFragment().getActivity() == null || view.getContext() == null) {
            hideFeature();
        } else {
            EmbeddedTopAdFeatureView featureView = view.getFeatureView();
            bindFeatureView(ad, featureGroup, featureView);
            bindFeatureClick(view.getFeatureView(), featureGroup, ad, getFeatureClickListener(ad));
            showFeature();
        }
    }

    private PurchasableFeatureGroup groupTopAdFeatures(List<PurchasableFeature> features) {
        PurchasableFeatureGroup featureGroup = null;
        for (PurchasableFeature feature : features) {
            // Features of other types are ignored, so the group stays null when none match.
            if (feature.getType().equals("AD_GP_TOP_AD")) {
                if (featureGroup == null) {
                    featureGroup = new PurchasableFeatureGroup(feature);
                } else {
                    featureGroup.addFeature(feature);
                }
            }
        }
        return featureGroup;
    }

    private void hideFeature() {
        view.hideFeature();
    }

    private void showFeature() {
        view.showFeature();
    }

    private void purchaseFeature(PurchasableFeature feature, Ad ad) {
        // Order a copy of the ad that is no longer flagged as an embedded top ad
        Ad adCopy = ad.makeCopy();
        // The embedded flag is cleared on a copy, so the ad shown in the list is not changed.
        adCopy.setEmbeddedTopAd(false);
        PurchasableItemOrder order = buildOrder(feature, adCopy);
        config.createPurchaseFlow(view.getContext()).startCheckout(order);
    }

    private PurchasableItemOrder buildOrder(PurchasableFeature feature, Ad ad) {
        // Builds an order at the SRP_EMBED selling point that holds only the selected feature,
        // keyed by the ad id.
        PurchasableItemOrder itemOrder = new PurchasableItemOrder(FeatureConstants.SellingPoint.SRP_EMBED);
        ArrayList<PurchasableFeature> features = new ArrayList<>();
        features.add(feature);
        itemOrder.putFeatures(ad.getId(), features);
        return itemOrder;
    }

    private void bindFeatureView(final Ad ad, final PurchasableFeatureGroup featureGroup, final EmbeddedTopAdFeatureView featureView) {
        // Only the first feature in the group decides whether the info icon appears and what its
        // dialog shows.
        final PurchasableFeature feature = featureGroup.getFeature(0);
        final SupportedFeature supportedFeature = featureRules.findSupportedFeature(feature);

        final PurchasableFeatureRenderer renderer = new PurchasableFeatureRenderer(((EmbeddedTopAdViewHolder) view).getAdapter().getContainingFragment());

        // The info icon is shown only when the renderer has text for the feature.
        if (renderer.getFeatureText(feature) != null) {
            featureView.setOnInfoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renderer.showFeatureInfoDialog(supportedFeature, ad, feature, false);
                }
            });
            featureView.showInfoIcon();
        } else {
            featureView.hideInfoIcon();
        }

        featureView.setFeatureGroup(featureGroup);
    }

    private void bindFeatureClick(final EmbeddedTopAdFeatureView featureView, final PurchasableFeatureGroup featureGroup, final Ad topAd, final OnEmbeddedFeatureClickListener listener) {
        // Click handling is attached only when the check passes; otherwise the view gets no toggle
        // or option listener.
        if (allFeaturesEligible(topAd, featureGroup, this.featureRules)) {
            featureView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            featureView.toggleOptions();
                        }
                    });

            featureView.setOnEmbeddedFeatureClickListener(listener);
        }
    }

    private boolean allFeaturesEligible(Ad topAd, PurchasableFeatureGroup featureGroup, FeatureEligibility featureRules) {
        for (PurchasableFeature feature : featureGroup.getFeatures()) {
            // Returns false as soon as any feature in the group is already purchased for the ad or
            // is reported available by the rules.
            if (featureRules.isAlreadyPurchased(feature, topAd) || featureRules.isFeatureAvailable(feature)) {
                return false;
            }
        }
        return true;
    }

    private class FeatureFetchListener extends RepositoryListener.RepositoryListenerAdapter<PurchasableItemGroup> {

        private Ad topAd;

        FeatureFetchListener(Ad topAd) {
            this.topAd = topAd;
        }

        @Override
        public void onLoaded(String itemId, PurchasableItemGroup object) {
            // Events for other items, and loads with no features, are ignored and leave the
            // listener registered.
            if (itemId.equals(topAd.getId()) && object.hasFeatures()) {
                // The listener is removed before binding, so later loads for the same id do not
                // bind again.
                featureRepository.removeListener(this);
                bindPurchasedFeatures(topAd, object.getFeatures());
            }
        }

        @Override
        public void onError(String id, ApiError error) {
            // A failed load for this ad only removes the listener; the feature view keeps its
            // current visibility.
            if (id.equals(topAd.getId())) {
                featureRepository.removeListener(this);
            }
        }
    }
}
