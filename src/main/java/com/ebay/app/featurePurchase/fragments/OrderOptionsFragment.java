/*
 * Drives the order screen for a single ad: it reloads the ad when needed, shows listing types or
 * the ad card, builds the order and enables the bottom button once the order can go ahead.
 * onResume picks one of three paths: reload the stale ad through adLoadCallback, reuse the cached
 * item groups, or call refreshFeatures. updateView then shows either the listing-type container,
 * in the paid listing flow, or the ad card in the list. Loaded features and chosen listing types
 * are written into order, and refreshOrderState then updates the bottom bar, the menu and the
 * button's enabled state. The listing-type container is registered and unregistered in step with
 * onStart and onStop.
 */
package com.ebay.app.featurePurchase.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.app.R;
import com.ebay.app.common.adDetails.AdDetailsLoader;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.AnalyticsParams;
import com.ebay.app.common.analytics.AnalyticsUtils;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.PurchasableFeatureStore;
import com.ebay.app.featurePurchase.adapters.PurchasableAdListAdapter;
import com.ebay.app.featurePurchase.events.AdListingTypeEvent;
import com.ebay.app.featurePurchase.events.ListingTypeChangedEvent;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemGroup;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.models.PurchasableListingType;
import com.ebay.app.featurePurchase.views.FeatureListListener;
import com.ebay.app.featurePurchase.views.ListingTypeListener;
import com.ebay.app.featurePurchase.views.PurchasableFeatureListView;
import com.ebay.app.featurePurchase.views.PurchasableFeatureRenderer;
import com.ebay.app.featurePurchase.views.listingTypes.PurchasableListingTypeContainer;
import com.ebay.app.featurePurchase.views.listingTypes.PurchasableListingTypePresenter;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.userAccount.UserAccountManager;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class allows users to purchase and order for a given ad.
 */
public class OrderOptionsFragment extends BasePromoteFragment implements PurchasableFeatureStore, FeatureListListener, ListingTypeListener {

    /**
     * Null until setupListingTypes runs in the paid listing flow, so register, unregister, margin
     * and scroll calls are guarded against null.
     */
    private PurchasableListingTypeContainer listingTypesView;
    /**
     * Time in epoch milliseconds of the last ad reload, saved under "lastRefreshTimestamp". It
     * starts at 0, so the first onResume treats the ad as stale.
     */
    private long lastRefreshTime;
    /**
     * Backing map for PurchasableFeatureStore, keyed by listing type. A new list for the same key
     * replaces the old one.
     */
    protected Map<String, List<PurchasableFeature>> featuresByType = new HashMap<>();

    /**
     * Receives the result of loadAdThenRefresh, which shows progress before loading, so both paths
     * hide it again.
     */
    private AdDetailsLoader.Callback adLoadCallback = new AdDetailsLoader.Callback() {
        @Override
        public void onAdLoaded(Ad newAd) {
            // The new ad is kept even if the fragment is detached, so later resumes use the fresh
            // copy.
            ad = newAd;
            hideProgress();
            // The callback can arrive after the fragment has been removed, so UI work is skipped
            // unless it is still added.
            if (isAdded()) {
                // An ad that is not active, not payable and has no accepted terms cannot be
                // promoted, so a dialog is shown instead of loading features.
                if (isPayable()) {
                    refreshFeatures();
                } else {
                    showNotPromotableDialog();
                }
            }
        }

        @Override
        public void onAdLoadFailed(ApiError error) {
            hideProgress();
            if (isAdded()) {
                handleNetworkFailure(error);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the reload time so that rotation does not force a new ad load within the same
        // minute.
        if (savedInstanceState != null) {
            lastRefreshTime = savedInstanceState.getLong("lastRefreshTimestamp", 0L);
        }

        // Cached groups are looked up by the order's single ad id; when present they become
        // listingResponse before any view exists.
        if (hasCachedOrder()) {
            listingResponse = loadCachedOrder();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            // With guests allowed, a paid order leads to My Ads through linkOutToMyAds() rather than
            // starting a purchase.
            final boolean guestAllowed = AppConfig.instanceOf().isGuestAllowed();
            if (guestAllowed) {
                setButtonBarTextResource(R.string.ActivateListing);
            } else {
                // Without guests, the label follows the payment strategy: direct orders say place
                // order, the others say check out.
                if (getPaymentStrategy().isDirectOrder()) {
                    setButtonBarTextResource(R.string.PlaceOrder);
                } else {
                    setButtonBarTextResource(R.string.CheckOut);
                }
            }

            // Runs on click: it first toggles the ad's activation when canPayForAd() holds, then
            // branches on the subtotal, so a zero total never starts a purchase.
            buttonBar.setOnClickListener(view -> {
                if (canPayForAd()) {
                    // Logged-in guests toggle through the repository; for the others the status
                    // flips in place, so an active ad becomes PAUSED and any other becomes ACTIVE.
                    if (AppConfig.instanceOf().isLoggedInGuest()) {
                        MyAdsRepository.getInstance().toggleAdActive(ad);
                    } else {
                        ad.setStatus(ad.isActive() ? Ad.AdStatus.PAUSED : Ad.AdStatus.ACTIVE);
                    }
                }

                BigDecimal currentTotal = order.getSubtotal();
                if (currentTotal.equals(com.ebay.app.common.utils.MiscUtils.zeroAmount())) {
                    onBackOrSkip();
                } else if (guestAllowed) {
                    linkOutToMyAds();
                } else {
                    startPurchase();
                }
            });
            // Starts disabled; setupListeners enables it once features or a listing type have been
            // applied and canProceed() or canPayForAd() holds.
            buttonBar.setEnabled(false);

            // Analytics are tracked only while the activity is alive and not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                new AnalyticsBuilder()
                        .setAd(ad)
                        .track("OrderOptions");
            }
        }
        return rootView;
    }

    @Override
    protected PurchasableAdListAdapter getAdapter() {
        // Created once and reused, so later updateView calls add to the same adapter.
        if (adapter == null) {
            adapter = new PurchasableAdListAdapter(this, order, com.ebay.app.common.adapters.AdListRecyclerViewAdapter.DisplayType.AD_LIST_CARD, com.ebay.app.common.adapters.BaseRecyclerViewAdapter.ActivationMode.NONE, true, false);
        }
        return adapter;
    }

    @Override
    public void onStart() {
        super.onStart();
        registerListingTypes();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterListingTypes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset on every resume; getTitleResId still returns the activate-listing
        // title when guests are allowed.
        titleResId = R.string.CheckOut;
        // Reload wins over the cache. A cached order is reused only when the ad is fresh or
        // promoted, and features are fetched only when neither applies.
        if (shouldReloadAd()) {
            lastRefreshTime = System.currentTimeMillis();
            loadAdThenRefresh();
        } else if (hasCachedOrder()) {
            listingResponse = loadCachedOrder();
            updateView();
        } else {
            refreshFeatures();
        }

        // The urgent flag on the order is cleared on every resume, whichever path ran.
        order.setUrgent(false);
    }

    @Override
    protected void onStepChanged(int step) {
        // The step value becomes the bottom margin of the list layout and of the listing-type
        // container. The cast assumes the layout sits in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        params.setMargins(0, 0, 0, step);
        layout.requestLayout();
        if (listingTypesView != null) {
            listingTypesView.setBottomMargin(step);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The skip item exists only when onCreateOptionsMenu inflated it, so it may be null here;
        // shouldShowSkip checks that.
        MenuItem item = menu.findItem(R.id.skip);
        if (ad != null && shouldShowSkip(item)) {
            item.setVisible(true);
            // For an ad that is not payable, skip is enabled only while the order holds no
            // listings.
            if (!ad.isPayable()) {
                item.setEnabled(order.hasNoListings());
            }
        }
    }

    private void linkOutToMyAds() {
        FragmentActivity activity = getActivity();
        // Does nothing once the fragment is detached. Otherwise it opens My Ads with the link-out
        // flag and finishes this screen.
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, MyAdsActivity.class);
            intent.putExtra("ParentActivity", MyAdsActivity.class.getName());
            intent.putExtra("isLinkedOutToMyAds", true);
            startActivity(intent);
            finish();
        }
    }

    private boolean shouldShowSkip(MenuItem item) {
        // Skip is shown outside the paid listing flow, or inside it when a free type is available,
        // ad search is allowed, or the feature code is already purchased.
        return item != null && (!isPaidListingFlow()
                || hasFreeListingType()
                || isEsEnabled()
                || isFeatureCodePurchased());
    }

    private boolean isFeatureCodePurchased() {
        return ad.getPurchasedFeatures().contains(FeatureConstants.FEATURE_CODE);
    }

    private boolean hasFreeListingType() {
        // The first type named "FREE" decides the result by its availability, and later ones are
        // ignored; no "FREE" type gives false. listingResponse is not null-checked here, and
        // callers reach this only after isPaidListingFlow() is true.
        for(PurchasableListingType listingType : listingResponse.getListingTypes()) {
            if("FREE".equals(listingType.getName())) {
                return listingType.isAvailable();
            }
        }
        return false;
    }

    private boolean isPaidListingFlow() {
        // Paid flow needs listing types in the response, a promotion flow or order features, and
        // an ad that has no paid listing type yet.
        return listingResponse != null && listingResponse.hasListingTypes()
                && (isPromotionFlow()
                || hasOrderFeatures())
                && !ad.hasPaidListingType();
    }

    private boolean isEsEnabled() {
        return listingResponse != null
                && listingResponse.hasListingTypes()
                && AppConfig.instanceOf().isAdSearchAllowed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        // The skip menu is inflated only when the order has features and none of them matches an
        // already-purchased feature.
        if (hasOrderFeatures() && order.getMatchingFeature() == null) {
            menuinflater.inflate(R.menu.action_bar_skip, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.skip) {
            onSkipClicked();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void onSkipClicked() {
        // Skip acts only for a zero subtotal with order features; any other state leaves the click
        // with no effect here.
        if (hasOrderFeatures() && order.getSubtotal().equals(com.ebay.app.common.utils.MiscUtils.zeroAmount())) {
            goToCheckout();
        }
    }

    private void onBackOrSkip() {
        if (isAdded()) {
            // With order features and a zero subtotal it goes to checkout. Otherwise the My Ads
            // cache is marked stale before going back, so that list reloads the ad's new state.
            if (hasOrderFeatures() && order.getSubtotal().equals(com.ebay.app.common.utils.MiscUtils.zeroAmount())) {
                goToCheckout();
            }
            else {
                MyAdsRepository.getInstance().markCacheStale();
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return AppConfig.instanceOf().isGuestAllowed() ? R.string.ActivateListing  : titleResId;
    }

    @Override
    protected void updateView() {
        // The total is taken from the current subtotal before super.updateView() runs.
        refreshTotalPrice();
        super.updateView();
        // The paid flow hides the ad list and shows listing types plus contextual features;
        // otherwise the ad card is added to the adapter.
        if (isPaidListingFlow()) {
            layout.setVisibility(View.GONE);
            setupListingTypes();
            updateContextualHolder();
        } else {
            layout.setVisibility(View.VISIBLE);
            getAdapter().add(ad);
        }
    }

    private void updateContextualHolder() {
        View holder = rootView.findViewById(R.id.contextual_holder);
        // The contextual holder is shown only when the order has features.
        if (!order.getFeatures().isEmpty()) {
            holder.setVisibility(View.VISIBLE);
            renderContextualFeatures();
        } else {
            holder.setVisibility(View.GONE);
        }
    }

    private void renderContextualFeatures() {
        PurchasableFeatureListView featureList = (PurchasableFeatureListView) rootView.findViewById(R.id.contextual_holder_features_container);
        new PurchasableFeatureRenderer(this)
                .renderOrderFeatures(featureList, ad, listingResponse.getFeatures(), true, this, this, this.order);
    }

    private void refreshTotalPrice() {
        // When the order or its subtotal is null, totalPrice keeps its previous value.
        if (order != null && order.getSubtotal() != null) {
            totalPrice = order.getSubtotal();
        }
    }

    private void setupListingTypes() {
        // For an order that is not promoted and has no type for this ad, the ad's active listing
        // type is preselected if the response offers it as available.
        order.removeEmptyListings();
        if (!order.isPromoted() && order.getListingTypeForAd(ad.getId()) == null) {
            applyActiveListingType();
        }

        // The previous container is unregistered before a new one replaces it. registerListingTypes()
        // then registers the new one, matching the onStart/onStop pairing.
        unregisterListingTypes();
        // Read after applyActiveListingType, so the preselected type becomes the container's
        // default; it can still be null.
        PurchasableListingType defaultListingType = order.getListingTypeForAd(ad.getId());
        listingTypesView = new PurchasableListingTypeContainer(rootView, new PurchasableListingTypePresenter(this));
        listingTypesView.show(ad, this.listingResponse.getListingTypes(), defaultListingType, true, getListingTypeListener());

        // The old sticky event is removed first, so only the latest pair of ad and default listing
        // type stays sticky.
        if (AppConfig.instanceOf().isAutoRenewPromoteShown() && AppConfig.instanceOf().isMultiSelect()) {
            EventBus.getDefault().removeStickyEvent(AdListingTypeEvent.class);
            EventBus.getDefault().postSticky(new AdListingTypeEvent(ad, defaultListingType));
        }
        registerListingTypes();
    }

    private void applyActiveListingType() {
        if(ad.getActiveListingType() != null) {
            // The loop does not stop on a match, so if several available types share the active
            // name, the last one is set.
            for(PurchasableListingType listingType : listingResponse.getListingTypes()) {
                if (listingType.isAvailable() && ad.getActiveListingType().equals(listingType.getName())) {
                    order.setListingType(ad.getId(), listingType);
                }
            }
        }
    }

    /**
     * Returns this fragment; a subclass can supply a different listener for the container.
     */
    protected ListingTypeListener getListingTypeListener() {
        return this;
    }

    private boolean hasCachedOrder() {
        // Both helpers query the repository by the order's single ad id; a null result means there
        // is no cached order.
        return getPurchaseRepository().getCachedGroups(order.getSingleAdId()) != null;
    }

    private PurchasableItemGroup loadCachedOrder() {
        return getPurchaseRepository().getCachedGroups(order.getSingleAdId());
    }

    protected void registerListingTypes() {
        if (listingTypesView != null) {
            listingTypesView.register();
        }
    }

    protected void unregisterListingTypes() {
        if (listingTypesView != null) {
            listingTypesView.unregister();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("lastRefreshTimestamp", lastRefreshTime);
    }

    @Override
    protected void setupHeader() {

    }

    @Override
    protected void setupPromotionViews() {

    }

    @Override
    protected void setupFooter() {

    }

    @Override
    protected void setupActions() {

    }

    @Override
    protected String getPageTitle() {
        return "OrderOptions";
    }

    @Override
    public void onClick(String dialogId, int which, Bundle data) {
        // "noAvailableFeatures" and any unknown dialog only finish; an error dialog sends
        // non-bump-up flows to My Ads.
        switch (dialogId) {
            case "noAvailableFeatures":
                finish();
                break;
            case "errorDialog":
                if (isBumpUpActivity()) {
                    finish();
                } else {
                    goToMyAdsAndFinish();
                }
                break;
            default:
                finish();
        }
    }

    private boolean canProceed() {
        // The order needs at least one listing, and in the paid flow a listing type when no free
        // type is available.
        return !order.hasNoListings() && !isPromotionRequired();
    }

    private boolean isPromotionRequired() {
        return isPaidListingFlow() && !hasFreeListingType() && order.isMissingListingType();
    }

    private void loadAdThenRefresh() {
        // Stamped here as well as in onResume, so another resume within a minute does not load
        // again.
        lastRefreshTime = System.currentTimeMillis();
        AdDetailsLoader adLoader = new AdDetailsLoader();
        // A logged-in user refreshes the existing ad object; otherwise the ad is loaded again by
        // its id.
        if (UserAccountManager.getInstance().isLoggedIn()) {
            showProgress();
            adLoader.refreshAd(ad, adLoadCallback);
        } else {
            showProgress();
            adLoader.loadAdById(ad.getId(), adLoadCallback);
        }
    }

    @Override
    public void onFeaturesLoaded(String adType, List<PurchasableFeature> features) {
        // The order is created if it is missing, because features can arrive before one exists.
        if (this.order == null) {
            this.order = new PurchasableItemOrder();
        }
        PurchasableFeature purchasedFeature = order.getMatchingFeature();
        // An already-matched feature stays first in the list. For example, features [A, B] with
        // matched C become [C, A, B]; this needs a list that can be changed.
        if (purchasedFeature != null && !features.contains(purchasedFeature)) {
            features.add(0, purchasedFeature);
        }
        order.putFeatures(this.ad.getId(), features);
        refreshOrderState();
    }

    @Override
    public void onListingTypeSelected(String adType, PurchasableListingType listingType) {
        // The type is stored per ad id, which replaces any earlier choice for this ad.
        order.setListingType(this.ad.getId(), listingType);

        // With multi-select and auto-renew both on, other listeners are told of the change and the
        // container scrolls to its bottom.
        if (AppConfig.instanceOf().isMultiSelect() && AppConfig.instanceOf().isAutoRenewPromoteShown()) {
            EventBus.getDefault().post(new ListingTypeChangedEvent(listingType, adType));
            if (listingTypesView != null) {
                listingTypesView.scrollToBottom();
            }
        }

        refreshOrderState();
    }

    private void refreshOrderState() {
        // The bottom bar is refreshed with the current subtotal and title, the menu is rebuilt,
        // and the button state is recomputed.
        updateBottomBar(order.getSubtotal(), getTitleResId());
        invalidateOptionsMenu();
        setupListeners();
    }

    @Override
    protected String getCurrencyCode() {
        return ad.getCurrencyCode();
    }

    @Override
    protected void setupListeners() {
        // Runs later on the button's message queue rather than at once. A zero subtotal switches
        // the label to finish, and a nonzero one leaves the label unchanged.
        buttonBar.post(new Runnable() {
            @Override
            public void run() {
                if (order.getSubtotal().equals(MiscUtils.zeroAmount())) {
                    setButtonBarTextResource(R.string.PromoteListingTypeFinish);
                }
                buttonBar.setEnabled(canProceed() || canPayForAd());
            }
        });
    }

    @Override
    protected boolean shouldShowBottomBar(BigDecimal price) {
        // The bottom bar stays hidden while a paid listing type is still required.
        return super.shouldShowBottomBar(price) && !isPromotionRequired();
    }

    protected void startPurchase() {
        // The order is handed to the purchase service with the current payment strategy, and then
        // the begin event is tracked.
        getPurchaseService().prepareOrder(order, getPaymentStrategy());
        trackPromotionBegin();
    }

    //------------------------------------------------------------------------
    // Event controls
    //------------------------------------------------------------------------

    public void handleBack() {
        // The cancel is tracked before the purchase is cancelled.
        trackPromotionCancel();
        cancelPurchase();
    }

    private void trackPromotionBegin() {
        // Bump-up flows add "push=BumpUp;" to the label; others add an empty label.
        new AnalyticsBuilder()
                .setAd(ad)
                .setPageName(AnalyticsUtils.getPageViewName(1))
                .appendLabel(isBumpUpActivity() ? "push=BumpUp;" : "")
                .trackSecondaryAction("FeatureAdBegin");

    }

    public void trackPromotionCancel() {
        // Nothing is tracked until listingResponse has loaded, because the label lists this ad's
        // order items.
        if (listingResponse != null) {
            new AnalyticsBuilder()
                    .setAd(ad)
                    .setPageName(getPageTitle())
                    .appendLabel(AnalyticsParams.buildFeatureParams(order.getItemsForAd(ad.getId())))
                    .trackSecondaryAction("FeatureAdCancel");

            // The Apptentive cancel event is engaged only when editing is allowed.
            if (AppConfig.instanceOf().isEditAllowed()) {
                Apptentive.engage(getActivity(), "Feature_Ad_Cancel");
            }
        }
    }

    //------------------------------------------------------------------------
    // Helpers
    //------------------------------------------------------------------------

    private boolean isPayable() {
        // Any one of these conditions is enough for features to be loaded after an ad reload.
        return ad.isActive() || ad.isPayable() || AppConfig.instanceOf().isTermsAccepted();
    }

    private boolean shouldReloadAd() {
        // A missing ad cannot be reloaded, since loading needs the ad. A promoted order is never
        // reloaded by age, so its state is kept while it is being promoted.
        return ad != null && isRefreshStale() && !order.isPromoted();
    }

    // true when more than a minute has passed since the last refresh
    private boolean isRefreshStale() {
        // The absolute value makes a clock set backwards count as stale as well. With
        // lastRefreshTime 0, any current time counts as stale.
        return Math.abs(System.currentTimeMillis() - lastRefreshTime) > 60000L;
    }

    @Override
    public List<PurchasableFeature> getFeatures(String listingType) {
        // Returns null for a listing type that has not been stored.
        return featuresByType.get(listingType);
    }

    @Override
    public void storeFeatures(String listingType, List<PurchasableFeature> features) {
        featuresByType.put(listingType, features);
    }
}
