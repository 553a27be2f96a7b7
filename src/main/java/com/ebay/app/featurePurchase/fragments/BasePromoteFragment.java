/*
 * Drives a checkout screen that buys promotional features for one ad. It restores a
 * PurchasableItemOrder from arguments or saved state and loads purchasable items for the ad. When
 * the group arrives it preselects a feature, goes straight to checkout, or rebuilds the views that
 * subclasses supply. A bottom bar showing the item count and the formatted total slides in or out
 * based on price, listings and payability, and its animation reports a step to subclasses. Paying
 * submits the order through the purchase bus, or reposts an expired premium ad first. Outcomes
 * arrive as EventBus events matched on the order UUID, and they update the ad cache, the host
 * activity and analytics.
 */
package com.ebay.app.featurePurchase.fragments;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.RepostAdController;
import com.ebay.app.common.adDetails.events.RepostFailEvent;
import com.ebay.app.common.adDetails.events.RepostSuccessEvent;
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.ApiView;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.featurePurchase.FeatureEligibility;
import com.ebay.app.featurePurchase.FeaturePurchaseBus;
import com.ebay.app.featurePurchase.PaymentMethodManager;
import com.ebay.app.featurePurchase.PurchasableDisplayFormatter;
import com.ebay.app.featurePurchase.adapters.PurchasableAdListAdapter;
import com.ebay.app.featurePurchase.activities.ActivatePayableAdActivity;
import com.ebay.app.featurePurchase.activities.BumpUpActivity;
import com.ebay.app.featurePurchase.activities.FeaturePurchaseBaseActivity;
import com.ebay.app.featurePurchase.flows.PurchaseFlow;
import com.ebay.app.featurePurchase.events.OrderFeatureEvent;
import com.ebay.app.featurePurchase.models.CreditCardPaymentMethod;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItemGroup;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.models.PurchasableListingType;
import com.ebay.app.featurePurchase.repositories.FeatureRepository;
import com.ebay.app.featurePurchase.repositories.PurchasableFeatureRepository;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.postAd.config.PostAdConfig2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses fill in the header, footer, promotion views, listeners and adapter. This base class
 * owns the order, the loaded listing group and the bottom bar, and it reacts to load, payment and
 * repost callbacks.
 */
public abstract class BasePromoteFragment extends BaseFragment
    implements BaseRecyclerViewAdapter.ItemInteractionListener, BaseDialogFragment.ButtonClickListener,
    ApiView, FeaturePurchaseBus.EventSubscriber, FeatureRepository {

    protected RecyclerView recyclerView;
    /**
     * Set in onCreate only when the order names a single ad. RepostSuccessEvent replaces it with
     * the reposted ad.
     */
    protected Ad ad;
    protected View layout;
    protected FrameLayout buttonBar;
    protected TextView buttonBarText;
    protected View rootView;
    protected PurchasableAdListAdapter adapter;
    /**
     * Taken from order.isPromoted() when the fragment is created from its arguments. It is not
     * restored from saved state, and isPromotionFlow uses it to exclude ads that are already
     * promoted.
     */
    protected boolean isPaid;
    /**
     * Stays null until the first handleListingResponse for the current ad. While it is null,
     * hasListingInfo is false, so canPayForAd treats the free listing as eligible.
     */
    protected PurchasableItemGroup listingResponse = null;
    protected PurchasableItemOrder order;
    protected NestedScrollView scrollView;
    /**
     * Starts at zero and is recomputed only in refreshAdapterOrder as the order total including
     * tax. updateView passes it to updateBottomBar.
     */
    protected BigDecimal totalPrice = MiscUtils.zeroAmount();
    /**
     * Written only by buildPriceLabel, so getFormattedPrice returns null until the bar has shown a
     * price once.
     */
    private String formattedPrice;

    protected int titleResId = R.string.CheckOut;

    /**
     * This field and chosenPaymentMethod are written to the saved-state bundle and read back in
     * onCreate, so they survive recreation.
     */
    protected List<PaymentMethod> availablePaymentMethods = null;

    protected PaymentMethod chosenPaymentMethod = null;

    /**
     * Receives 0 when the bottom bar starts hiding, or the bar height in pixels when it finishes
     * showing; see createBottomBarAnimatorListener.
     */
    protected abstract void onStepChanged(int stepNumber);

    protected abstract void setupPromotionViews();

    protected abstract void setupHeader();

    protected abstract void setupFooter();

    protected abstract String getCurrencyCode();

    protected abstract void setupListeners();

    protected abstract void setupActions();

    /**
     * onCreateView installs the adapter returned here, and refreshAdapterOrder later pushes the
     * order into it, so it should return the same instance each time.
     */
    protected abstract PurchasableAdListAdapter getAdapter();

    @Override
    public void onItemClick(View view, int position) {
        //NO IMPL.
    }

    @Override
    public void onItemLongPressed(int position) {
        //NO IMPL.
    }


    /**
     * The repository's load result is routed through handleListingResponse, which ignores results
     * for other ads.
     */
    @Override
    public void onLoaded(String adId, PurchasableItemGroup group) {
        handleListingResponse(adId, group);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments seed the order and, for a single-ad order, the ad and isPaid. If the ad is
        // not in the My Ads cache, a placeholder Ad carrying only its id is used so later id
        // comparisons still work.
        Bundle inputArgs = getArguments();
        if (inputArgs != null) {
            order = inputArgs.getParcelable("feature_order");
            if(order!=null && order.getSingleAdId()!=null) {
                String adId = order.getSingleAdId();
                isPaid = order.isPromoted();

                ad = MyAdsRepository.getInstance().getAd(adId);
                if (ad == null) {
                    ad = new Ad(adId);
                }
            }
        }

        // Saved state is applied after the arguments, so a restored order replaces the one from
        // the arguments. If neither source gives an order, an empty one is created so later calls
        // never see null.
        if (savedInstanceState != null) {
            order = savedInstanceState.getParcelable("feature_order");
            this.availablePaymentMethods = savedInstanceState.getParcelableArrayList("mAvailablePaymentMethods");
            this.chosenPaymentMethod = savedInstanceState.getParcelable("mChosenPaymentMethod");
        }

        if (order == null) {
            order = new PurchasableItemOrder();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.promote_layout, container, false);

        scrollView = rootView.findViewById(R.id.promote_scroll_view);
        layout = rootView.findViewById(R.id.promote_layout);

        recyclerView = rootView.findViewById(R.id.promote_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(getAdapter());

        buttonBar = rootView.findViewById(R.id.promoteButtonBar);
        buttonBarText = rootView.findViewById(R.id.promoteButtonBarActionText);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("feature_order", order);
        // The cast requires availablePaymentMethods to be null or an ArrayList. A list restored
        // through getParcelableArrayList meets this.
        outState.putParcelableArrayList("mAvailablePaymentMethods", (ArrayList<? extends Parcelable>) availablePaymentMethods);
        outState.putParcelable("mChosenPaymentMethod", chosenPaymentMethod);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every listener added in onResume is removed here, so callbacks reach the fragment only
        // while it is resumed.
        getFeatureManager().removeProgressListener(this);
        getPaymentStrategy().removeListener(this);
        getPurchaseRepository().removeListener(this);
        getPurchaseService().unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getFeatureManager().addProgressListener(this);
        getPaymentStrategy().addListener(this);
        getPurchaseRepository().addListener(this);
        // getPaymentStrategy reads the presenter from the host activity, so it must be attached
        // here.
        getPurchaseService().registerListener(this);
    }

    /**
     * Passes an empty bundle to the shared network error handling of the base fragment.
     */
    public void handleNetworkFailure(ApiError error) {
        hideProgressBar();

        Bundle bundle = new Bundle();
        handleNetworkError(error, bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host check lets getPurchaseActivity and goToCheckout cast getActivity() without
        // further checks.
        if (!(context instanceof FeaturePurchaseBaseActivity)) {
            throw new RuntimeException("The PromoteFragment may only be attached to a PromoteActivity");
        }
    }

    /**
     * Tapping the network failure dialog abandons the purchase: it opens My Ads and closes this
     * screen.
     */
    @Override
    public void onNetworkFailureDialogClick(Bundle args) {
        hideProgressBar();
        goToMyAdsAndFinish();
    }

    @Override
    public void triggerAnalyticsPageViewOrEvent(Bundle savedInstanceState) {
        //No implementation.
    }

    /**
     * Slides the bar to its resting position over 250 ms. It passes the bar height as the step,
     * which is reported to onStepChanged only when the slide ends.
     */
    protected void showBottomBar() {
        int dimen = getResources().getDimensionPixelSize(R.dimen.promote_bottom_bar_height);

        buttonBar.animate().translationY(0).setDuration(250).setInterpolator(new DecelerateInterpolator())
                .setListener(createBottomBarAnimatorListener(dimen)).start();
    }

    /**
     * Moves the bar down by its own height over 250 ms. It passes step 0, which is reported to
     * onStepChanged as soon as the animation starts.
     */
    protected void hideBottomBar() {
        int dimen = getResources().getDimensionPixelSize(R.dimen.promote_bottom_bar_height);

        buttonBar.animate().translationY(dimen).setDuration(250).setInterpolator(new DecelerateInterpolator())
                .setListener(createBottomBarAnimatorListener(0)).start();
    }


    /**
     * A cancelled animation never reports its step, because onAnimationCancel does nothing.
     */
    private Animator.AnimatorListener createBottomBarAnimatorListener(final int step) {
        return new Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator animator) {
                // A zero step is reported when the animation starts, a positive one when it ends.
                if (step == 0){
                    onStepChanged(step);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (step > 0){
                    onStepChanged(step);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        };
    }


    /**
     * Starts a feature load for the current ad. onLoading, onLoaded and onError then act only on
     * callbacks whose adId matches this ad.
     */
    protected void refreshFeatures() {
        if (ad != null) {
            getPurchaseRepository().loadFeatures(ad);
        }
    }

    /**
     * True once the order holds a bump or a promotion. When the loaded group is empty,
     * handleListingResponse uses this to choose between checkout and the no-features dialog.
     */
    protected boolean hasOrderFeatures() {
        return order.isBumped() || order.isPromoted();
    }

    protected void setButtonBarText(String formattedPriceWithCurrency) {
        buttonBarText.setText(formattedPriceWithCurrency);
    }

    protected void setButtonBarTextResource(int textResId) {
        buttonBarText.setText(textResId);
    }

    protected void setButtonBarPriceText(BigDecimal price, int baseTextId) {
        String baseText = getString(baseTextId);
        updatePriceLabel(price, baseText);
    }


    protected int getTitleResId() {
        return titleResId;
    }

    /**
     * A null label leaves the bar text unchanged.
     */
    private void updatePriceLabel(BigDecimal totalPrice, String titleTextString) {
        if (titleTextString == null) {
            return;
        }
        int featureCount = countFeatures();
        String formattedTotalText = buildPriceLabel(totalPrice, titleTextString, featureCount);

        setButtonBarText(formattedTotalText);
    }

    /**
     * Counts the single ad's features plus one for a chosen listing type. For example, two
     * features and a listing type give 3.
     */
    private int countFeatures() {
        int featureCount = 0;

        List<PurchasableFeature> features = order.getSingleFeatures();
        if (features != null) {
            featureCount += order.getSingleFeatures().size();
        }

        PurchasableListingType listingType = order.getSingleListingType();
        if (listingType != null) {
            featureCount += 1;
        }

        return featureCount;
    }

    /**
     * The count appears only when it exceeds one. A base text "Pay" with 3 items gives "Pay(3): "
     * followed by the price, and with 1 item gives "Pay: " followed by the price. The price is
     * formatted with the subclass currency code and cached in formattedPrice.
     */
    private String buildPriceLabel(BigDecimal totalPrice, String checkOutString, int features) {
        StringBuilder builder = new StringBuilder(checkOutString);
        if (features > 1) {
            builder.append("(");
            builder.append(features);
            builder.append("): ");
        } else {
            builder.append(": ");
        }

        formattedPrice = new PurchasableDisplayFormatter(getActivity())
                .formatCurrency(totalPrice, getCurrencyCode());

        builder.append(formattedPrice);

        return builder.toString();
    }

    protected String getFormattedPrice(){
        return formattedPrice;
    }

    /**
     * Hands the current order back to the host activity, which returns to My Ads with it.
     */
    protected void goToCheckout() {
        FeaturePurchaseBaseActivity activity = (FeaturePurchaseBaseActivity) getActivity();
        activity.returnToMyAds(order);
    }


    /**
     * Order matters here: the bottom bar is updated with the latest totalPrice before the subclass
     * header, footer, listeners and actions are set up. Promotion views are built only when the
     * post-ad config flag is on.
     */
    protected void updateView() {
        initPromotionIfEnabled();
        updateBottomBar(totalPrice, getTitleResId());
        setupHeader();
        setupFooter();
        setupListeners();
        setupActions();
    }

    private void initPromotionIfEnabled(){
        if( PostAdConfig2.getInstance().isShowLocationHint() ){
            setupPromotionViews();
        }
    }

    protected PurchasableFeatureRepository getPurchaseRepository() {
        return PurchasableFeatureRepository.getInstance();
    }

    protected PaymentMethodManager getFeatureManager() {
        return PaymentMethodManager.getInstance();
    }

    protected FeaturePurchaseBus getPurchaseService() {
        return FeaturePurchaseBus.getInstance();
    }

    /**
     * The payment strategy is the host activity's presenter. It is added as a listener in onResume
     * and passed along with the order in submitOrder.
     */
    @Override
    protected PurchaseFlow getPaymentStrategy() {
        return getPurchaseActivity().getPresenter();
    }

    /**
     * When the bar shows, its text is rebuilt from the given total and action label. When it
     * hides, the text is left as it was.
     */
    protected void updateBottomBar(BigDecimal totalPrice, int actionId) {
        if (shouldShowBottomBar(totalPrice)) {
            setButtonBarPriceText(totalPrice, actionId);
            showBottomBar();
        } else {
            hideBottomBar();
        }
    }

    /**
     * The bar shows if any one of three holds: a positive total, an order with listings, or an ad
     * that can still be paid for. A zero total on an empty order for a non-payable ad hides it.
     */
    protected boolean shouldShowBottomBar(BigDecimal totalPrice) {
        return isPositive(totalPrice) || !order.hasNoListings() || canPayForAd();
    }

    /**
     * Requires a payable ad whose order has no matching feature yet. The ad also needs either no
     * loaded listing info, or a free listing type that is enabled.
     */
    protected boolean canPayForAd() {
        return (ad.isPayable() && order.getMatchingFeature() == null) && (!hasListingInfo() || isFreeListingEligible());
    }

    /**
     * Only the first listing type named "FREE" decides the result. If listing types are loaded but
     * none is named "FREE", the result is false. If nothing is loaded, the result is true.
     */
    private boolean isFreeListingEligible() {
        if (hasListingInfo()) {
            List<PurchasableListingType> listingTypes = listingResponse.getListingTypes();
            for (PurchasableListingType listingType : listingTypes) {
                if ("FREE".equals(listingType.getName())) {
                    return listingType.isEnabled();
                }
            }
            return false;
        } else {
            return true;
        }
    }

    private boolean hasListingInfo() {
        return listingResponse != null && listingResponse.hasListingTypes();
    }


    /**
     * compareTo ignores scale, so both 0 and 0.00 count as not positive, while 0.01 counts as
     * positive.
     */
    protected boolean isPositive(BigDecimal totalPrice) {
        return totalPrice.compareTo(BigDecimal.ZERO) > 0;
    }

    @Override
    public void showProgress() {
        // A blocking progress bar already on screen, as during payment, takes precedence over the
        // normal one.
        if (!isBlockingProgressBarVisible()) {
            showProgressBar();
        }
    }

    @Override
    public void hideProgress() {
        hideProgressBar();
    }


    /**
     * Acts only on events whose title equals this order's UUID, and delivers them on the main
     * thread. Feature id 1 means success, with the description passed on as the response. Feature
     * id 2 means error, with the subtitle passed on as the message. Any other id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OrderFeatureEvent event) {
        if (event.getTitle().equals(order.getOrderUuid())) {
            if (event.getFeatureId() == 1)
                onPurchaseSuccess(event.getDescription());
            else if (event.getFeatureId() == 2)
                onPurchaseError(event.getSubtitle());
        }
    }

    /**
     * Cached groups are invalidated before anything else so the next load for these ads fetches
     * fresh data. Removing the sticky event keeps a later subscriber from receiving the same
     * outcome again.
     */
    public void onPurchaseSuccess(String response) {
        invalidateCachedGroups();
        updatePurchasedFeatures();
        notifyOrderSuccess(response);
        EventBus.getDefault().removeStickyEvent(OrderFeatureEvent.class);
        finishPurchase();
    }

    /**
     * An empty or null message falls back to the generic network failure dialog. Otherwise the
     * message is shown in a dialog tagged "paymentError".
     */
    public void onPurchaseError(String errorMessage) {
        hideBlockingProgressBar();
        notifyOrderFailed();

        if (TextUtils.isEmpty(errorMessage)) {
            startNetworkFailureDialog();
        } else {
            showErrorDialog(null, "paymentError", errorMessage, null);
        }
        EventBus.getDefault().removeStickyEvent(OrderFeatureEvent.class);
    }

    private void notifyOrderFailed() {
        getPurchaseActivity().onOrderFailed(order);
    }


    @Override
    public void onCapiError(ApiError error) {
        handleNetworkFailure(error);
    }

    /**
     * Opens My Ads through the base login routing and then finishes this screen.
     */
    protected void goToMyAdsAndFinish() {
        gotoLoginActivity(MyAdsActivity.class);
        finish();
    }

    /**
     * True when hosted by ActivatePayableAdActivity. It is also true when the order's matching
     * feature is a configured feature and the ad was not already promoted when the fragment was
     * created.
     */
    protected boolean isPromotionFlow() {
        boolean isFromActivation = isAdded() && getActivity() instanceof ActivatePayableAdActivity;
        FeatureEligibility featureEligibility = new FeatureEligibility();
        PurchasableFeature matchingFeature = order.getMatchingFeature();
        return isFromActivation || (matchingFeature != null && featureEligibility.isConfiguredFeature(matchingFeature) && !isPaid);
    }

    /**
     * Drops any pending order outcome before letting the activity handle back, so the outcome is
     * not replayed later.
     */
    public void cancelPurchase() {
        EventBus.getDefault().removeStickyEvent(OrderFeatureEvent.class);
        getPurchaseActivity().handleBack();
    }

    public void finishPurchase() {
        getPurchaseActivity().showOrderComplete();
    }

    protected FeaturePurchaseBaseActivity getPurchaseActivity() {
        return (FeaturePurchaseBaseActivity) getActivity();
    }

    /**
     * Clears all stored payment methods from the shared manager, but only when the chosen method
     * is a saved credit card. processPayment does this before every payment attempt.
     */
    protected void clearSavedCard() {
        if (chosenPaymentMethod instanceof CreditCardPaymentMethod) {
            CreditCardPaymentMethod creditCard = (CreditCardPaymentMethod) chosenPaymentMethod;
            if (creditCard.isSaved()) {
                PaymentMethodManager.getInstance().clearPaymentMethods();
            }
        }
    }

    protected void notifyOrderSuccess(String transactionId) {
        getPurchaseActivity().onOrderSuccess(order, chosenPaymentMethod, transactionId);
        trackOrderEvent("OrderSuccess", transactionId);
    }

    /**
     * For "OrderSuccess" only, the value passed as pageName, which is the transaction id from
     * notifyOrderSuccess, is set on analytics dimension 86. Single-ad orders also attach the
     * cached ad to the event.
     */
    protected void trackOrderEvent(String trackingEvent, String pageName) {
        AnalyticsBuilder analyticsBuilder = new AnalyticsBuilder();

        if (!TextUtils.isEmpty(trackingEvent) && trackingEvent.equals("OrderSuccess")) {
            analyticsBuilder.setDimension(86, pageName);
        }

        if (order.isSingleAd()) {
            analyticsBuilder.setAd(MyAdsRepository.getInstance().getAd(order.getSingleAdId()))
                    .track(trackingEvent);
        } else {
            analyticsBuilder.track(trackingEvent);
        }
    }

    protected abstract String getPageTitle();


    /**
     * For each order ad found in the My Ads cache, adds every ordered feature name to its
     * purchased set. If any ordered feature is the current feature, the ad is marked ACTIVE. The
     * ad is then written back to the cache, and ads missing from the cache are skipped.
     */
    protected void updatePurchasedFeatures() {
        for (String adId : order.getAdIds()) {
            Ad ad = MyAdsRepository.getInstance().getAd(adId);
            if (ad != null) {
                Set<String> purchasedFeatures = ad.getPurchasedFeatures();

                for (PurchasableFeature feature : order.getFeaturesForAd(ad.getId())) {
                    purchasedFeatures.add(feature.getName());

                    if (feature.isCurrentFeature()) {
                        ad.setStatus(Ad.AdStatus.ACTIVE);
                    }
                }

                MyAdsRepository.getInstance().updateAdInCache(ad);
            }
        }
    }

    /**
     * For an expired premium ad, the order is not submitted here. The ad is reposted, and
     * RepostSuccessEvent or RepostFailEvent continues the flow while the blocking progress bar
     * stays up.
     */
    protected void processPayment() {
        showBlockingProgressBar();
        clearSavedCard();

        if (isAdExpired()) {
            Ad ad = MyAdsRepository.getInstance().getAd(order.getSingleAdId());
            RepostAdController repostAdController = new RepostAdController(ad);
            repostAdController.repost();
        } else {
            submitOrder();
        }
    }

    /**
     * True only for a premium single-ad order whose cached ad exists and has status EXPIRED.
     */
    private boolean isAdExpired() {
        return order.isPremium() && order.isSingleAd()
          && (MyAdsRepository.getInstance().getAd(order.getSingleAdId()) != null)
          && (MyAdsRepository.getInstance().getAd(order.getSingleAdId()).getStatus() == Ad.AdStatus.EXPIRED);
    }

    /**
     * Sends the order and the presenter to the purchase bus first, then tells the activity a
     * checkout was attempted. The result returns as an OrderFeatureEvent.
     */
    private void submitOrder() {
        getPurchaseService().completeOrder(order, getPaymentStrategy());
        getPurchaseActivity().onCheckoutAttempt(order, chosenPaymentMethod);
    }

    /**
     * The order is moved from the old ad id to the reposted ad's id before submitting, so the
     * purchase applies to the new ad. With no thread mode given, this handler runs on the posting
     * thread.
     */
    @Subscribe
    public void onEvent(RepostSuccessEvent event) {
        Ad repost = event.getAd();
        order.moveAd(ad.getId(), repost.getId());
        ad = repost;

        MyAdsRepository.getInstance().updateAdInCache(ad);

        submitOrder();
    }

    /**
     * The repost error message goes through the normal purchase error path, so an empty message
     * shows the network failure dialog.
     */
    @Subscribe
    public void onEvent(RepostFailEvent event) {
        hideBlockingProgressBar();
        onPurchaseError(event.getError().getMessage());
    }


    /**
     * The dialog's positive button is routed back to this fragment's class through the button
     * click listener and identified by the tag "noAvailableFeatures".
     */
    protected void showNoFeaturesDialog() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment.Builder("noAvailableFeatures")
                .setTitle(getString(R.string.Error))
                .setMessage(getString(R.string.NoPromotionsAvailable))
                .setPositiveButton(getString(R.string.OK))
                .setPositiveListener(this.getClass())
                .build();
        alertDialogFragment.showDialog(getActivity(), getFragmentManager());
    }

    protected void showNotPromotableDialog() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment.Builder("notPromotableDialog")
                .setTitle(getString(R.string.Attention))
                .setMessage(getString(R.string.NotPromotable))
                .setPositiveButton(getString(R.string.OK))
                .setPositiveListener(this.getClass())
                .build();
        alertDialogFragment.showDialog(getActivity(), getFragmentManager());
    }

    /**
     * Drops each ordered ad's cached item group in the repository.
     */
    private void invalidateCachedGroups() {
        for (String adId : order.getAdIds()) {
            getPurchaseRepository().invalidate(adId);
        }
    }

    /**
     * Ignores responses for any other ad. For a payable ad with no matching feature and no listing
     * type in the order, the first available feature is added and totalPrice is recomputed before
     * updateView runs. An empty response then goes to checkout if the order already holds a bump
     * or promotion, or shows the no-features dialog if not.
     */
    public void handleListingResponse(String adId, PurchasableItemGroup response) {
        Ad ad = this.ad;

        if (ad.getId().equals(adId)) {
            hideProgressBar();

            listingResponse = response;

            if (ad.isPayable() && order.getMatchingFeature() == null && order.getListingTypeForAd(ad.getId()) == null) {
                FeatureEligibility eligibility = new FeatureEligibility();
                PurchasableFeature feature = eligibility.findFirstAvailable(response.getFeatures());

                if (feature != null) {
                    order.addFeature(ad.getId(), feature);

                    refreshAdapterOrder();
                }
            }

            if (listingResponse.isEmpty()) {
                if (hasOrderFeatures()) {
                    goToCheckout();
                } else {
                    showNoFeaturesDialog();
                }
            } else {
                updateView();
            }
        }
    }

    /**
     * Like onLoading, this ignores other ads; a failure for the current ad shows the network error
     * handling.
     */
    @Override
    public void onError(String adId, ApiError error) {
        if (ad.getId().equals(adId)) {
            hideProgressBar();
            handleNetworkFailure(error);
        }
    }

    @Override
    public void onLoading(String adId) {
        if (ad.getId().equals(adId)) {
            showProgressBar();
        }
    }

    protected boolean isBumpUpActivity() {
        return (getActivity() instanceof BumpUpActivity);
    }


    /**
     * The adapter and totalPrice both follow the order, so this should run after each order change
     * and before the bottom bar is updated.
     */
    protected void refreshAdapterOrder() {
        getAdapter().setOrder(order);
        totalPrice = order.getTotalWithTax();
    }

    /**
     * These defaults, no activation mode and the card display type, can be overridden by
     * subclasses.
     */
    protected BaseRecyclerViewAdapter.ActivationMode getActivationMode() {
        return BaseRecyclerViewAdapter.ActivationMode.NONE;
    }

    protected AdListRecyclerViewAdapter.DisplayType getDisplayType() {
        return AdListRecyclerViewAdapter.DisplayType.AD_LIST_CARD;
    }


}
