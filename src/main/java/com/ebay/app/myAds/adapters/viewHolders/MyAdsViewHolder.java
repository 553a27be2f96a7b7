/*
 * Binds one of the user's own ad cards. On top of the base card binding it sets the status line
 * from the ad state or promotion level, the action button's text and click, the inline feature
 * panel, a paid listing-type label and an optional cross-promotion link. The adapter returned by
 * view.getAdapter() holds expansion state and per-ad feature lists. An expanded row renders cached
 * features or asks that adapter to load them, and the adapter's callbacks rebind the row.
 * loadFeaturesAndRepost chooses between a repost with bump-up and a plain repost. When the cache
 * is not fresh, it first waits for a load through a one-shot listener that posts purchase events
 * on the EventBus.
 */
package com.ebay.app.myAds.adapters.viewHolders;

import android.net.Uri;
import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.adapters.cards.AdCardPresenter;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.config.MoveXPromoConfig;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.profile.RepositoryListener;
import com.ebay.app.common.utils.ScreenInfo;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.featurePurchase.PurchaseEligibilityChecker;
import com.ebay.app.featurePurchase.events.PurchaseCancelledEvent;
import com.ebay.app.featurePurchase.events.PurchaseStartedEvent;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemGroup;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;
import com.ebay.app.featurePurchase.views.FeatureListListener;
import com.ebay.app.featurePurchase.views.listingTypes.ListingTypeLabelBinder;
import com.ebay.app.messageBox.TimeFormatter;
import com.ebay.app.myAds.AdPromotionLevel;
import com.ebay.app.myAds.adapters.MyAdsAdapter;
import com.ebay.core.logging.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

public class MyAdsViewHolder extends AdCardPresenter<MyAdViewHolder> implements FeatureListListener {
    /**
     * One instance is reused for every bind; setAd is called before its level is read.
     */
    private AdPromotionLevel adPerformance;
    private PurchaseEligibilityChecker featureSelector;
    private PurchasableFeatureRepository featureRepository;
    /**
     * Created on the first repost that needs a load, then reused for later ads.
     */
    private FeatureLoadCallback featureCallback;

    private MoveXPromoConfig moveXPromoConfig;

    private String logTag = Logger.tagFor(MyAdsViewHolder.class);

    public MyAdsViewHolder(AdPromotionLevel adPerformance, AppConfig config, CategoryManager categories, TimeFormatter timeFormatter,
                           SupportedCurrency currency, ScreenInfo screenInfo, MyAdViewHolder view, PurchasableFeatureRepository featureRepository,
                           PurchaseEligibilityChecker featureSelector, MoveXPromoConfig moveXPromoConfig) {
        super(config, categories, timeFormatter, currency, screenInfo, view);
        this.adPerformance = adPerformance;
        this.featureRepository = featureRepository;
        this.featureSelector = featureSelector;
        this.moveXPromoConfig = moveXPromoConfig;
    }

    /**
     * Unwraps the loaded group into its feature list.
     */
    private void applyFeatures(Ad currentAd, PurchasableItemGroup purchasableFeatures) {
        List<PurchasableFeature> features = purchasableFeatures.getFeatures();
        applyFeatureSelection(currentAd, features);
    }

    /**
     * Builds the holder from shared singletons and new helper instances.
     */
    public MyAdsViewHolder(MyAdViewHolder view) {
        this(new AdPromotionLevel(), AppConfig.instanceOf(), CategoryManager.getInstance(), new TimeFormatter(), new SupportedCurrency(), new ScreenInfo(),
                view, PurchasableFeatureRepository.getInstance(), new PurchaseEligibilityChecker(), MoveXPromoConfig.getSharedInstance());

    }

    /**
     * hideFavorites runs last so the favorites toggle is hidden after all other binding, whatever
     * the row's state.
     */
    @Override
    public void bind(Ad ad) {
        super.bind(ad);
        bindStatus(ad);
        bindActionText(ad);
        bindActionClick(ad);
        bindSelection(ad);
        bindListingType(ad);
        bindAutosLink(ad);
        hideFavorites();
    }

    /**
     * The link is shown only for an active ad when cross-promotion is enabled and the URL is not
     * empty.
     */
    private void bindAutosLink(Ad ad) {
        String url = ad.getMoveCrossPromotionUrl();
        if (isCrossPromotionVisible(ad, url)) {
            view.showAutosLink();
            view.bindMoveUrl(addTrackingParameters(url));
        } else {
            view.hideAutosLink();
        }
    }

    private boolean isCrossPromotionVisible(Ad ad, String url) {
        return ad != null && ad.isActive() && moveXPromoConfig.isCrossPromotionEnabled() && !TextUtils.isEmpty(url);
    }

    // Adds the tracking parameters to the cross promotion link
    private String addTrackingParameters(String url) {
        // Uri.buildUpon keeps any query the URL already has and adds these four parameters after
        // it.
        return Uri.parse(url).buildUpon().appendQueryParameter("utm_source", moveXPromoConfig.getAppId())
                .appendQueryParameter("utm_medium", "referral")
                .appendQueryParameter("utm_campaign", "xpromo_myAds")
                .appendQueryParameter("utm_content", moveXPromoConfig.getHashedUserId())
                .build().toString();
    }

    @Override
    protected void setCardBackground(int dimen) {
        super.setCardBackground(dimen);
        // The promote background is set from the same value as the card background.
        setPromoteBackground(dimen);

    }

    private void setPromoteBackground(int dimen) {
        view.setPromoteBackground(dimen);
    }

    /**
     * The adapter stores the list and notifies its own listener. The label is then rebuilt, so its
     * count prefix matches the new list.
     */
    @Override
    public void onFeaturesLoaded(final String adId, final List<PurchasableFeature> features) {
        ((MyAdsAdapter) view.getAdapter()).onFeaturesLoaded(adId, features);
        view.setActionButtonText(buildIncreaseVisibilityLabel(adId));
    }

    public void bindStatus(Ad ad) {
        if (!ad.isActive()) {
            // The status name is looked up by the enum ordinal, so the AdStatusNames array must
            // list the names in the enum's declaration order. Expired ads get red text, and other
            // inactive ads get secondary text.
            String status = view.getStringArray(R.array.AdStatusNames)[ad.getStatus().ordinal()];
            view.setStatusText(status);
            view.setStatusTextColor(ad.isExpired() ? R.color.errorRed : R.color.textSecondaryLightBackground);
            view.setStatusIcon(null);
        } else if (ad.isActive()) {
            // Must run before getPromotionLevel so the level reflects this ad.
            this.adPerformance.setAd(ad);
            view.setStatusTextColor(R.color.textSecondaryLightBackground);
            // Levels 2 and 3 share the High label. Level 4 calls hideStatusText only, and
            // levels outside 0 to 4 change neither text nor icon.
            switch (adPerformance.getPromotionLevel()) {
                case 0:
                    view.setStatusText(view.getString(R.string.Low));
                    view.setStatusIcon(ViewUtils.getTintedDrawable(R.drawable.ic_performance_graph, R.color.adPerformanceLow));
                    break;

                case 1:
                    view.setStatusText(view.getString(R.string.Medium));
                    view.setStatusIcon(ViewUtils.getTintedDrawable(R.drawable.ic_performance_graph, R.color.adPerformanceMedium));
                    break;

                case 2:
                case 3:
                    view.setStatusText(view.getString(R.string.High));
                    view.setStatusIcon(ViewUtils.getTintedDrawable(R.drawable.ic_performance_graph, R.color.adPerformanceHigh));
                    break;

                case 4:
                    view.hideStatusText();
                    break;

                default:
                    break;
            }
        } else {
            view.hideStatusText();
        }
    }

    private void bindActionClick(Ad ad) {
        boolean isActiveAndAllowed = isActiveAndAllowed(ad);
        boolean isPayble = isPayableAd(ad);
        // The link-out icon needs the guest flag plus either an allowed active ad or a payable ad.
        if ((isActiveAndAllowed || isPayble) && config.isGuestAllowed()) {
            view.showMyAdsLinkOutIcon();
        } else {
            view.hideMyAdsLinkOutIcon();
        }

        // While any item is activated, every row's action click is cleared first. The rest of the
        // chain checks conditions in the same order as bindActionText, so the button text and
        // click handler describe the same action. Reordering one chain without the other
        // mismatches them.
        if (hasActivatedItems()) {
            view.clearClickListener();
        } else if (isActiveAndAllowed) {
            view.bindBumpUpClick(ad);
        } else if (isPayble) {
            view.bindRelistClick(ad);
        } else if (isPausedEligible(ad)) {
            view.bindActivateClick(ad);
        } else if (isPendingEligible(ad)) {
            view.bindActivateClick(ad);
        } else if (isActiveNotAllowed(ad)) {
            view.bindEditClick(ad);
        } else if (isExpiredRepostable(ad)) {
            // An expired ad with a feature eligible for purchase gets the feature-repost click
            // instead of the plain repost click.
            if (hasSelectableFeature(ad)) {
                view.bindFeatureRepostClick(ad);
            } else {
                view.bindRepostClick(ad);
            }
        } else {
            // No condition matched, so the button layout is hidden and any earlier click is
            // removed.
            view.hideActionButtonLayout();
            view.clearClickListener();
        }
    }

    /**
     * When no condition matches, the text is left unchanged, and bindActionClick hides the layout
     * for that case. Activated items do not affect the text.
     */
    private void bindActionText(Ad ad) {
        if (isActiveAndAllowed(ad)) {
            view.setActionButtonText(buildIncreaseVisibilityLabel(ad.getId()));
        } else if (isPayableAd(ad)) {
            view.setActionButtonText(R.string.Pay);
        } else if (isPausedEligible(ad)) {
            view.setActionButtonText(R.string.Activate);
        } else if (isPendingEligible(ad)) {
            view.setActionButtonText(R.string.AnonymousActivate);
        } else if (isActiveNotAllowed(ad)) {
            view.setActionButtonText(R.string.Edit);
        } else if (isExpiredRepostable(ad)) {
            view.setActionButtonText(R.string.Repost);
        }
    }

    @Override
    protected boolean hasPriceDropped(Ad ad) {
        // A price drop is shown only when both config.getPrivacyUrl() and the base check are true.
        return config.getPrivacyUrl() && super.hasPriceDropped(ad);
    }

    private boolean hasSelectableFeature(Ad ad) {
        return featureSelector.isEligibleForPurchase(ad);
    }

    private boolean isActiveAndAllowed(Ad ad) {
        return ad.isActive() && isActionAllowed();
    }

    private boolean isPayableAd(Ad ad) {
        // A payable ad counts only when highlighting or feature display is allowed.
        return ad.isPayable() && (config.isAdHighlightAllowed() || config.isFeatureDisplayAllowed());
    }

    private boolean isPausedEligible(Ad ad) {
        // Paused and pending ads offer activation only when config.isLoggedInGuest() is true.
        return ad.isPaused() && config.isLoggedInGuest();
    }

    private boolean isPendingEligible(Ad ad) {
        return ad.isPending() && config.isLoggedInGuest();
    }

    private boolean isActiveNotAllowed(Ad ad) {
        return ad.isActive() && !isActionAllowed();
    }

    private boolean isAdSelected(Ad ad) {
        // While any item is activated, no row counts as selected, whatever its expansion state.
        return !hasActivatedItems()
                && view.getAdapter().isExpanded(ad.getId());
    }

    private boolean hasActivatedItems() {
        return view.getAdapter().getActivatedItemCount() > 0;
    }

    private boolean isExpiredRepostable(Ad ad) {
        // An expired ad can be reposted only if neither its own category id nor its level-1
        // category id is in the post-ad excluded list.
        return ad.isExpired()
                && !config.getPostAdConfig().getExcludedCategoryIds().contains(ad.getCategoryId())
                && !config.getPostAdConfig().getExcludedCategoryIds().contains(((Category) categories.getCategory(ad.getCategoryId())).getL1().getId());
    }

    private String buildIncreaseVisibilityLabel(String id) {
        // getOrCreateFeatures adds an empty entry for an ad the adapter has not seen yet.
        int quantity = ((MyAdsAdapter) view.getAdapter()).getOrCreateFeatures(id).size();

        StringBuilder sb = new StringBuilder();
        if (quantity > 0) {
            // Example: 3 features give "(3) " followed by the label. With 0 features, only the
            // label is shown.
            sb.append(String.format(Locale.getDefault(), "(%1$1d) ", quantity));
        }
        sb.append(view.getString(R.string.IncreaseVisibility));
        return sb.toString();
    }

    private void bindSelection(Ad ad) {
        // Requires no activated items and an expanded row. Otherwise the panel is hidden.
        if (isAdSelected(ad)) {
            view.showFeatureContainer();
            toggleAdFeatureExpansion(view.getAdapter(), ad);
        } else {
            view.hideFeatureContainer();
        }
    }

    private void bindListingType(Ad ad) {
        if (config.isBumpUpAllowed()
                && ad.hasPaidListingType()) {
            // The label colour is resolved from the ad's active listing type.
            int labelColor = new ListingTypeLabelBinder().resolveLabelColor(view.getContext(), ad.getActiveListingType());
            view.setListingType(ad.getActiveListingTypeLabel(), labelColor);
        } else {
            view.hideListingType();
        }
    }

    /**
     * With fresh features, the list is rendered at once and the row is marked expanded. Otherwise
     * the list is hidden and progress is shown while the adapter starts a load. The adapter's
     * onLoaded then rebinds the row, so this method runs again.
     */
    private void toggleAdFeatureExpansion(MyAdsAdapter adapter, final Ad ad) {
        if (adapter.hasFreshFeatures(ad.getId())) {
            view.showFeatureProgress();
            view.renderFeatures(ad);
            view.showFeatureList();
            view.hideFeatureProgress();
            adapter.expand(ad.getId());
        } else {
            view.hideFeatureList();
            view.showFeatureProgress();
            adapter.loadFeaturesForAd(ad.getId());
        }
    }

    public boolean isFeatureListEnabled() {
        // The feature list needs ad descriptions allowed as well as privacy accepted.
        return config.isAdDescriptionAllowed() && isActionAllowed();
    }

    private boolean isActionAllowed() {
        // Every action check in this class uses this value.
        return config.isPrivacyAccepted();
    }

    public void loadFeaturesAndRepost(Ad ad) {
        String adId = ad.getId();
        // When hasFreshFeatures is true, the cached features are applied immediately.
        if (featureRepository.hasFreshFeatures(adId)) {
            applyFeatureSelection(ad, featureRepository.getPurchasableFeatures(adId));

        } else {
            // One callback per holder is reused and pointed at the ad being loaded. It is
            // registered again on every call.
            if (featureCallback == null) {
                featureCallback = new FeatureLoadCallback(ad);
            }
            featureCallback.ad = ad;
            // Registered again on each call. The callback removes itself on its first onLoaded or
            // onError.
            featureRepository.addListener(featureCallback);
            // Posted before the load starts; onLoading posts the same event again.
            EventBus.getDefault().post(new PurchaseCancelledEvent());
            featureRepository.loadFeatures(ad);
        }
    }

    private void applyFeatureSelection(Ad ad, List<PurchasableFeature> features) {
        // A bump-up feature starts a repost with bump-up. Without one, the ad is reposted.
        PurchasableFeature bumpUpActiveFeature = featureSelector.findBumpUpFeature(features);
        if (bumpUpActiveFeature != null) {
            view.startRepostWithBumpUp(ad, bumpUpActiveFeature);
        } else {
            view.repostAd(ad);
        }
    }

    /**
     * Listener for a single load. The first onLoaded or onError, for any ad id, unregisters it. A
     * loaded result is applied only when its id matches the current ad.
     */
    private class FeatureLoadCallback implements RepositoryListener<PurchasableItemGroup> {

        private Ad ad;

        FeatureLoadCallback(Ad ad) {
            this.ad = ad;
        }

        @Override
        public void onLoaded(String adId, PurchasableItemGroup group) {
            featureRepository.removeListener(this);
            postFeatureResultIfMatch(adId, group);
        }

        @Override
        public void onError(String adId, ApiError error) {
            featureRepository.removeListener(this);
            // An error posts the start event without applying any features.
            EventBus.getDefault().post(new PurchaseStartedEvent());
        }

        @Override
        public void onLoading(String adId) {
            EventBus.getDefault().post(new PurchaseCancelledEvent());
        }

        void postFeatureResultIfMatch(String adId, PurchasableItemGroup group) {
            // Example: with the current ad "7", a result for "7" posts the start event and reposts
            // the ad. A result for "8" does nothing.
            if (ad.getId().equals(adId)) {
                EventBus.getDefault().post(new PurchaseStartedEvent());
                applyFeatures(ad, group);
            }
        }
    }
}
