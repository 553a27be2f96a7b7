/*
 * Decides whether to recommend a purchasable feature for the bound ad. If so, it fills a
 * recommendation view with the feature's name, image and optional description, plus a checkout
 * button. Unless the ad is missing, inactive or already at promotion level 3, bindAd registers a
 * listener on the shared feature repository and asks it to load features. When a result or error
 * arrives for the current ad, the listener removes itself. A successful load then resolves the
 * feature from config and eligibility, while an error hides the view. Clicking the button builds
 * an order, logs an analytics event and starts the configured purchase flow.
 */
package com.ebay.app.myAds.views.adPerformance;

import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.RepositoryListener;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.FeatureEligibility;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemGroup;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.models.SupportedFeature;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;
import com.ebay.app.myAds.AdPromotionLevel;
import com.ebay.app.myAds.views.AdPerformanceRecommendedFeature;
import com.ebay.core.logging.StringUtils;

public class RecommendedFeaturePresenter {
    /**
     * Analytics action name sent when the user starts buying a recommended feature.
     */
    private static final String FEATURE_AD_BEGIN_ACTION = "FeatureAdBegin";

    private AdPerformanceRecommendedFeature featureView;
    private AdPromotionLevel promotionLevel;
    /**
     * The ad most recently passed to bindAd. Callbacks compare incoming ad ids with its id,
     * ignoring case, to skip responses for other ads.
     */
    private Ad ad;
    private AppConfig appConfig;
    private PurchasableFeatureRepository purchasableFeatureRepository;
    private FeatureEligibility featureEligibility;

    /**
     * One listener instance is reused across binds. Because the repository is shared, responses
     * for other ads can reach it, and the checks below filter them out.
     */
    private RepositoryListener.RepositoryListenerAdapter<PurchasableItemGroup> callback = new RepositoryListener.RepositoryListenerAdapter<PurchasableItemGroup>() {
        @Override
        public void onLoaded(String adId, PurchasableItemGroup purchasableView) {
            // The listener is removed before loading, so each registration made by bindAd handles
            // only one matching result.
            unregisterIfMatch(adId);
            loadFeature(adId);
        }

        @Override
        public void onError(String adId, ApiError error) {
            unregisterIfMatch(adId);
            hideIfMatch(adId);
        }

        // A null ad also unregisters the listener, since no bound ad is waiting for a result.
        private void unregisterIfMatch(String adId) {
            // Do not react to other responses
            if (ad == null || StringUtils.equalsIgnoreCase(ad.getId(), adId)) {
                purchasableFeatureRepository.removeListener(callback);
            }
        }

        private void hideIfMatch(String adId) {
            if (ad == null || StringUtils.equalsIgnoreCase(ad.getId(), adId)) {
                featureView.setVisibility(View.GONE);
            }
        }
    };

    protected RecommendedFeaturePresenter(AdPerformanceRecommendedFeature view,
                                          AdPromotionLevel promotionLevel,
                                          FeatureEligibility featureEligibility,
                                          AppConfig appConfig,
                                          PurchasableFeatureRepository purchasableFeatureRepository) {
        this.featureView = view;
        this.promotionLevel = promotionLevel;
        this.featureEligibility = featureEligibility;
        this.appConfig = appConfig;
        this.purchasableFeatureRepository = purchasableFeatureRepository;
    }

    public RecommendedFeaturePresenter(AdPerformanceRecommendedFeature view) {
        // Wires in the app-wide config and the repository singleton; the protected constructor
        // lets callers supply their own parts.
        this(view, new AdPromotionLevel(), new FeatureEligibility(), AppConfig.instanceOf(),
             PurchasableFeatureRepository.getInstance());
    }

    public void bindAd(Ad ad) {
        this.ad = ad;
        promotionLevel.setAd(this.ad);
        // level 3 is the top promotion level, nothing left to recommend
        if(this.ad == null || !this.ad.isActive() || promotionLevel.getPromotionLevel() == 3) {
            featureView.setVisibility(View.GONE);
        }
        else {
            // The listener is added before loadFeatures is called, so a result delivered during
            // that call still reaches it.
            purchasableFeatureRepository.addListener(callback);
            purchasableFeatureRepository.loadFeatures(ad);
        }
    }

    public Ad getAd() {
        return ad;
    }

    /**
     * With bound ad id "A1", a result for "a1" goes ahead, while a result for "B2" is ignored and
     * the view keeps its current state.
     */
    private void loadFeature(String adId) {
        if(ad == null) {
            featureView.setVisibility(View.GONE);
            return;
        }
        if(!StringUtils.equalsIgnoreCase(ad.getId(), adId)) {
            return;
        }

        PurchasableFeature purchasableFeature = appConfig.getMyAdsConfig().getPurchasableFeature(ad);
        SupportedFeature supportedFeature = featureEligibility.findSupportedFeature(purchasableFeature);

        // Both the configured feature and a supported mapping for it are needed; if either is
        // missing, the view is hidden.
        if (purchasableFeature == null || supportedFeature == null) {
            featureView.setVisibility(View.GONE);
        } else {
            showFeature(purchasableFeature, supportedFeature);
        }
    }

    private void showFeature(PurchasableFeature purchasableFeature, SupportedFeature supportedFeature) {
        featureView.setVisibility(View.VISIBLE);
        featureView.setActionButtonOnClickListener(createClickListener(purchasableFeature));
        featureView.setHeaderText(R.string.IncreaseYourVisibility, supportedFeature.nameResId);
        // A value of -1 marks a missing image or description resource. When the image is missing
        // this call is skipped, and the view keeps whatever image it already had.
        if (supportedFeature.imageResId != -1) {
            featureView.setDescriptiveImage(supportedFeature.imageResId);
        }

        if (shouldShowDescription(supportedFeature)) {
            featureView.setDescriptionVisible(true);
            featureView.setDescriptionText(supportedFeature.descriptionResId);
        }
        else {
            featureView.setDescriptionVisible(false);
        }
    }

    private boolean shouldShowDescription(SupportedFeature supportedFeature) {
        // The description is shown only when a description resource exists and config allows safe
        // search.
        return (supportedFeature.descriptionResId != -1 && appConfig.isSafeSearchAllowed());
    }

    private View.OnClickListener createClickListener(final PurchasableFeature purchasableFeature) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad field is read at click time, while purchasableFeature was captured when
                // the view was shown. A click after a rebind therefore pairs the newer ad's id
                // with the earlier feature.
                PurchasableItemOrder order = new PurchasableItemOrder(ad.getId(), FeatureConstants.SellingPoint.SELLER_VIP);
                order.addFeature(ad.getId(), purchasableFeature);
                // Tracking happens before checkout starts. For example, a feature named "Top" is
                // logged with the label "RecommendedFeature=Top" under category sVIP.
                trackFeatureBegin(purchasableFeature.getName());

                appConfig.createPurchaseFlow(featureView.getContext()).startCheckout(order);
            }
        };
    }

    private void trackFeatureBegin(String openValue) {
        new AnalyticsBuilder().setAd(ad).setLabel("RecommendedFeature=" + openValue).setCategoryName("sVIP")
                              .trackSecondaryAction(FEATURE_AD_BEGIN_ACTION);
    }
}
