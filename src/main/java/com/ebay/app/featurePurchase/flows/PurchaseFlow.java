package com.ebay.app.featurePurchase.flows;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.networking.ApiView;
import com.ebay.app.featurePurchase.FeaturePurchaseBus;
import com.ebay.app.featurePurchase.fragments.OrderOptionsFragment;
import com.ebay.app.featurePurchase.fragments.PayPalCheckoutFragment;
import com.ebay.app.featurePurchase.fragments.PromoteReviewOrderFragment;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.myAds.repositories.MyAdsRepository;

import java.util.HashSet;
import java.util.Set;

/**
 * defines various order types and their respective view strategies
 */
public abstract class PurchaseFlow {

    protected final NavigationDrawerActivity activity;
    protected Context context;
    protected PurchasableItemOrder order;

    /**
     * A HashSet holds an ApiView once even if it is added twice. Removal matches by equals.
     */
    private Set<ApiView> listeners = new HashSet<>();

    protected MyAdsRepository repository = MyAdsRepository.getInstance();

    /**
     * The activity is only set when the given context is a NavigationDrawerActivity
     */
    public PurchaseFlow(Context context) {
        this.context = context;
        this.activity = (this.context instanceof NavigationDrawerActivity) ? (NavigationDrawerActivity) this.context : null;
    }

    /**
     * MUST be overridden by subclasses in order to create an Intent to start the respective activity
     */
    public abstract Intent createIntent(PurchasableItemOrder order);

    /**
     * MUST be overridden by subclasses in order to submit respective order
     */
    public abstract void submitOrder(PurchasableItemOrder order, FeaturePurchaseBus.OrderCallback callback);

    /**
     * MUST be overridden by subclasses in order to handle error for respective order
     */
    public abstract void handleOrderError(PurchasableItemOrder order, FeaturePurchaseBus.PurchaseCallback callback);

    /**
     * MUST be overriden by subclasses in order to show review screen for confirmation before checkout
     */
    public abstract void showOrderReview(PurchasableItemOrder order);

    /**
     * Whether this flow may open the web checkout; disabled by default
     */
    public boolean isWebViewEnabled() {
        return false;
    }

    /**
     * Whether the order is placed straight from the options screen rather than through a
     * checkout; flows with a checkout keep the default.
     */
    public boolean isDirectOrder() {
        return false;
    }

    /**
     * starts checkout activity
     */
    public void startCheckout(PurchasableItemOrder order) {
        context.startActivity(createIntent(order));
    }

    public void addListener(ApiView apiView) {
        listeners.add(apiView);
    }

    public void removeListener(ApiView listener) {
        listeners.remove(listener);
    }

    /**
     * creates the appropriate fragment based on given args
     */
    public BaseFragment createFragment(Bundle passedArgs) {
        // passedArgs must not be null. A missing order becomes an empty PurchasableItemOrder so
        // the checks below never see null.
        order = passedArgs.getParcelable("feature_order");

        order = (null == order) ? new PurchasableItemOrder() : order;

        final BaseFragment fragment;

        // Check order matters. Web checkout wins only when enabled and a URL is present. Next,
        // orders with no listings or premium orders get the options screen. Everything else gets
        // the review screen.
        if (isWebViewEnabled() && passedArgs.containsKey("WebViewFragment.url")) {
            fragment = new PayPalCheckoutFragment();
        } else if (order.hasNoListings() || order.isPremium()) {
            fragment = new OrderOptionsFragment();
        } else {
            fragment = new PromoteReviewOrderFragment();
        }

        // The fragment gets the bundle as passed, so a substituted empty order is not in its
        // arguments.
        fragment.setArguments(passedArgs);
        return fragment;
    }

}
