/*
 * Serves as the abstract base for the purchase flow activities. It holds the presenter from
 * AppConfig and the order from the arguments, and it records the page the user came from for order
 * analytics. It also turns order failure, success, checkout attempts and promo code failures into
 * analytics events. Back navigation after posting or bumping goes to the post-complete screen with
 * My Ads as parent; any other back press does the default back and posts a PurchaseResetEvent.
 * Subclasses supply handleBack and showOrderComplete.
 */
package com.ebay.app.featurePurchase.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.AnalyticsParams;
import com.ebay.app.common.analytics.AnalyticsUtils;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.featurePurchase.events.PurchaseResetEvent;
import com.ebay.app.featurePurchase.flows.PurchaseFlow;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.postAd.activities.PostCompleteActivity;
import com.ebay.app.userAccount.UserAccountManager;

import org.greenrobot.eventbus.EventBus;

/**
 * This is the activity container for our purchase flow.
 */
public abstract class FeaturePurchaseBaseActivity extends NavigationDrawerActivity {
    /**
     * Created during field initialisation, so it exists before onCreate and is bound to this
     * activity instance.
     */
    protected PurchaseFlow presenter = AppConfig.instanceOf().createPurchaseFlow(this);

    /**
     * Filled in onCreate from the "feature_order" argument and may be null; the back handling
     * checks for that.
     */
    protected PurchasableItemOrder purchaseOrder;

    public PurchaseFlow getPresenter() {
        return presenter;
    }

    public abstract void handleBack();

    protected void setFirstPass(boolean firstPass) {
        // mFirstPass holds the inverse of the given flag
        mFirstPass = !firstPass;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Promote);
    }


    /**
     * The origin page passed to every order event; it is saved in the instance state so it
     * survives recreation.
     */
    private String fromPageKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        purchaseOrder = getArguments().getParcelable("feature_order");

        // Get the last page for analytics
        if (savedInstanceState != null) {
            // On recreation the stored value is kept rather than recomputed, so the original
            // origin page is preserved.
            fromPageKey = savedInstanceState.getString("fromPageKey");
        } else {
            if (purchaseOrder != null && purchaseOrder.isPromoted()) {
                // A promoted order is treated as coming straight from a successful post, whatever
                // page was viewed last.
                fromPageKey = "PostAdSuccess";
            } else {
                fromPageKey = AnalyticsUtils.getLastPageViewName();
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fromPageKey", fromPageKey);
    }

    public abstract void showOrderComplete();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button follows the same path as the system back button, including
            // the My Ads special case.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Handle special case. if posting return to myAds
        if (purchaseOrder != null && (purchaseOrder.isPromoted() || purchaseOrder.isBumped()) && !purchaseOrder.isUrgent()) {
            // Example: a promoted or bumped order that is not urgent comes here, while a bumped
            // order that is also urgent takes the else branch.
            returnToMyAds(purchaseOrder);
        } else {
            super.onBackPressed();
            // Posted after the default back handling, so subscribers learn that the purchase flow
            // was left.
            EventBus.getDefault().post(new PurchaseResetEvent());
        }
    }

    @Override
    public boolean atTopLevelScreen() {
        return false;
    }

    @Override
    public boolean isPromoteActivity() {
        return true;
    }

    /**
     * A single-ad order labels the failure with that ad's features; a multi-ad order only logs the
     * page name.
     */
    public void onOrderFailed(PurchasableItemOrder order) {
        if (order.isSingleAd()) {
            Ad ad = MyAdsRepository.getInstance().getAd(order.getSingleAdId());
            new AnalyticsBuilder().setAd(ad).useDefaultPageName()
                .appendLabel(AnalyticsParams.buildFeatureParams(order.getItemsForAd(order.getSingleAdId())))
                .trackSecondaryAction("FeatureAdFail");
        } else {
            new AnalyticsBuilder().useDefaultPageName().trackSecondaryAction("FeatureAdFail");
        }

        // The Apptentive engagement is sent only when the config allows editing.
        if (AppConfig.instanceOf().isEditAllowed()) {
            Apptentive.engage(this, "Feature_Ad_Fail");
        }
    }

    /**
     * With no payment method the account id is empty; the payment method type becomes the
     * dimension 89 value.
     */
    public void onOrderSuccess(PurchasableItemOrder order, PaymentMethod paymentMethod, String paymentMethodType) {
        String accountId = "";
        if (paymentMethod != null) {
            accountId = paymentMethod.getAccountId();
        }
        trackOrderEvent(order, "FeatureAdSuccess", "purchase", accountId, paymentMethodType);
    }

    public void onPromoCodeFailed(String promoCodeId, String message) {
        new AnalyticsBuilder().setLabel("Code=" + promoCodeId).appendLabel(";Error=" + message).trackSecondaryAction("PromoCodeFail");
    }

    /**
     * A null dimension value is passed here, so checkout attempts never set dimension 89.
     */
    public void onCheckoutAttempt(PurchasableItemOrder order, PaymentMethod paymentMethod) {
        String accountId = "";
        if (paymentMethod != null) {
            accountId = paymentMethod.getAccountId();
        }
        trackOrderEvent(order, "FeatureAdAttempt", "checkout", accountId, null);
    }

    /**
     * Tracks a purchase screen event with the given label.
     */
    public void trackEvent(String eventName, String label) {
        new AnalyticsBuilder()
                .useDefaultPageName()
                .setLabel(label)
                .trackSecondaryAction(eventName);
    }

    /**
     * Dimension 89 is set only for "FeatureAdSuccess" with a non-empty value; for example, an
     * attempt event or an empty type skips it.
     */
    public void trackOrderEvent(PurchasableItemOrder order, String eventName, String action, String accountId, String dimension89Value) {
        AnalyticsBuilder analytics = new AnalyticsBuilder();
        if (!TextUtils.isEmpty(dimension89Value) && eventName.equals("FeatureAdSuccess")) {
            analytics.setDimension(89, dimension89Value);
        }

        analytics.useDefaultPageName()
                .setOrder(order, fromPageKey, accountId, action)
                .setTrackingId(order.getSingleAdId())
                .trackSecondaryAction(eventName);
    }

    /**
     * Opens PostCompleteActivity for the order's single ad with My Ads as its parent, then
     * finishes this activity so it leaves the back stack.
     */
    public void returnToMyAds(PurchasableItemOrder order) {
        Bundle bundle = new Bundle();

        Ad ad = MyAdsRepository.getInstance().getAd(order.getSingleAdId());
        boolean isNewAd = false;
        boolean isUserManagedAd = false;
        if (UserAccountManager.getInstance().isLoggedIn()) {
            // A logged-in user's ad counts as new only when the order is promoted, and it is
            // always user-managed.
            isNewAd = order.isPromoted();
            isUserManagedAd = true;
        } else {
            // Logged out: a payable ad found in the repository counts as new only if promoted; a
            // missing or non-payable ad always counts as new.
            isNewAd = (ad != null && ad.isPayable()) ? order.isPromoted() : true;
        }
        bundle.putInt("passCount", 1);
        bundle.putParcelable("ad", ad);
        bundle.putBoolean("isNewAd", isNewAd);
        bundle.putBoolean("isUserManagedAd", isUserManagedAd);

        Intent intent = new Intent();
        // The application context is used for the component, so the intent does not depend on this
        // activity's context.
        intent.setClass(AppInstance.getInstance(), PostCompleteActivity.class);
        intent.putExtra("ParentActivity", MyAdsActivity.class.getName());
        intent.putExtra("args", bundle);
        startActivity(intent);
        finish();
    }
}
