/*
 * Drives a promo code widget for a purchase order. bind shows or hides the widget from feature
 * settings. When the order already carries a checkout id, bind shows the applied state and a total
 * computed from the order's items. applyPromoCode stores the code as the order's checkout id and
 * asks the purchase bus to place the order. An OrderReviewLoadedEvent, received once the presenter
 * is registered on the default EventBus, updates the view and copies the reviewed prices onto the
 * order items. Methods other than bind and the registration calls read the order that bind stored.
 */
package com.ebay.app.featurePurchase.views.promotion;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.featurePurchase.FeatureSettings;
import com.ebay.app.featurePurchase.FeaturePurchaseBus;
import com.ebay.app.featurePurchase.flows.PurchaseFlow;
import com.ebay.app.featurePurchase.events.OrderReviewLoadedEvent;
import com.ebay.app.featurePurchase.events.PromoCodeEvent;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItem;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.models.PurchasableListingType;
import com.ebay.app.featurePurchase.models.raw.RawFeatureOrderReviewResponse;
import com.ebay.app.featurePurchase.models.raw.RawFeaturePrice;
import com.ebay.app.featurePurchase.models.raw.RawOrderItem;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PromoCodePresenter<T extends PromoCodePresenter.PromoCodeView2> {
    /**
     * Operations the presenter calls on its view. The int text arguments come from
     * FeatureSettings, and the visibility arguments are View constants.
     */
    public interface PromoCodeView2 {
        void closeDialog();

        void hideLoading();

        void onPromoCodeApplied();

        void resetPromoCodeView();

        void setDialogHintText(int dialogHintText);

        void setDialogTitleText(int dialogTitleText);

        void setPromotionCodeAppliedLabelText(int promotionCodeAppliedText);

        void setPromotionCodeAppliedText(String checkoutId);

        void setPromotionCodeResultVisibility(int gone);

        void setPromotionCodeText(int promotionCodeText);

        void setPromotionCodeVisibility(int visible);

        void setVisibility(int visible);

        void showPromoCodeError(String key, String string);

        void showPromoCodeResult(String key, String string);

        void showTotal(BigDecimal amount);
    }

    private T view;

    private FeatureSettings featureSettings;
    private FeaturePurchaseBus manager;

    /**
     * Null until bind runs with promo codes enabled; applyPromoCode, onOrderReviewLoaded and
     * confirmPromoCode read it without a null check.
     */
    private PurchasableItemOrder order;
    private PurchaseFlow catalog;

    public PromoCodePresenter(T view) {
        this(AppConfig.instanceOf(), view, FeaturePurchaseBus.getInstance());
    }

    /**
     * Reads the purchase settings from appConfig once here; the bus is what applyDiscounts uses to
     * place the order.
     */
    public PromoCodePresenter(AppConfig appConfig, T view, FeaturePurchaseBus manager) {
        this.view = view;
        this.manager = manager;
        this.featureSettings = appConfig.createPurchaseConfig();
    }

    /**
     * Clears any applied discount first, then returns the view to its code-entry state.
     */
    public void resetPromoCode() {
        clearDiscounts();
        view.setPromotionCodeVisibility(View.VISIBLE);
        view.setPromotionCodeResultVisibility(View.GONE);
        view.resetPromoCodeView();
    }

    public void closeDialog() {
        view.closeDialog();
    }

    public void onPromoCodeRemoved() {
        clearDiscounts();
    }

    private void clearItemDiscount(PurchasableItem i) {
        i.setSetupFee(null);
        i.setMonthlyFee(null);
        i.setCouponCode(null);
    }

    /**
     * Copies only the reviewed values that are present. amountAfterDiscount becomes the item's
     * discount, which getItemPrice then uses in place of the price. The coupon code is always set
     * to the order's current checkout id.
     */
    private void applyReviewedPrice(PurchasableItem i, RawFeaturePrice r) {
        if (r.discountPercentage != null) i.setMonthlyFee(new BigDecimal(r.discountPercentage));
        if (r.discount != null) i.setSetupFee(new BigDecimal(r.discount));
        if (r.amountAfterDiscount != null) i.setDiscount(new BigDecimal(r.amountAfterDiscount));

        i.setCouponCode(order.getCheckoutId());
    }

    /**
     * Without an order this does nothing. Otherwise it drops the checkout id and clears every
     * single feature when that list is non-empty, or clears the single listing type if there is
     * one.
     */
    private void clearDiscounts() {
        if (order != null) {
            order.setCheckoutId(null);
            List<PurchasableFeature> features = order.getSingleFeatures();

            if (features != null && !features.isEmpty()) {
                features.get(0).setSetupFee(null);
                for (PurchasableFeature f : features) {
                    clearItemDiscount(f);
                }
            } else if (order.getSingleListingType() != null) {
                clearItemDiscount(order.getSingleListingType());
            }
        }
    }

    /**
     * The check avoids a second register, which greenrobot EventBus rejects for the same
     * subscriber.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * When promo codes are disabled, the view is hidden and neither order nor catalog is stored.
     */
    public void bind(PurchasableItemOrder order, PurchaseFlow catalog) {
        if (!isPromoCodeEnabled()) {
            view.setVisibility(View.GONE);
            return;
        }

        this.order = order;
        this.catalog = catalog;

        view.setPromotionCodeText(featureSettings.getPromotionCodeText());
        view.setPromotionCodeAppliedLabelText(featureSettings.getPromotionCodeAppliedLabelText());
        view.setDialogTitleText(featureSettings.getDialogTitleText());
        view.setDialogHintText(featureSettings.getDialogHintText());
        view.setVisibility(View.VISIBLE);

        // An order that already has a checkout id is shown as applied, with its total computed
        // from the current item prices.
        if (order.getCheckoutId() != null) {
            showAppliedState();
            view.showTotal(calculateOrderTotal(this.order));
        }
    }

    private void showAppliedState() {
        view.setPromotionCodeResultVisibility(View.VISIBLE);
        view.setPromotionCodeVisibility(View.GONE);
        view.setPromotionCodeAppliedText(this.order.getCheckoutId());
    }

    private boolean isPromoCodeEnabled() {
        return featureSettings.isPromotionCodeEnabled();
    }

    /**
     * Sticky delivery hands over an event posted before registration; removing it stops the same
     * event from being delivered again on a later register.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(PromoCodeEvent event) {
        EventBus.getDefault().removeStickyEvent(PromoCodeEvent.class);
        confirmPromoCode(event.getCode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(OrderReviewLoadedEvent event) {
        EventBus.getDefault().removeStickyEvent(OrderReviewLoadedEvent.class);
        onOrderReviewLoaded(event.getResponse());
    }

    /**
     * A null or empty code leaves the order unchanged and shows the PromoCodeError text, passing
     * the code itself as the key.
     */
    public void applyPromoCode(String checkoutId) {
        if (!TextUtils.isEmpty(checkoutId)) {
            order.setCheckoutId(checkoutId);
            applyDiscounts();
            view.onPromoCodeApplied();
        } else {
            Context context = AppInstance.getInstance().getApplicationContext();
            view.showPromoCodeError(checkoutId, context.getString(R.string.PromoCodeError));
        }
    }

    private void applyDiscounts() {
        manager.placeOrder(order, catalog);
    }

    /**
     * The total is computed from the raw response before applyReviewedPrices writes those prices
     * onto the order items.
     */
    public void onOrderReviewLoaded(RawFeatureOrderReviewResponse orderResponse) {
        view.setPromotionCodeVisibility(View.GONE);
        view.setPromotionCodeResultVisibility(View.VISIBLE);
        view.setPromotionCodeAppliedText(order.getCheckoutId());
        view.hideLoading();
        view.showTotal(calculateReviewTotal(orderResponse));

        applyReviewedPrices(orderResponse);
    }

    /**
     * Sums each item's effective price, for example 10.00 with no discount plus 20.00 discounted
     * to 15.00, which gives 25.00 over a zero starting amount.
     */
    private BigDecimal calculateReviewTotal(RawFeatureOrderReviewResponse orderResponse) {
        BigDecimal amount = MiscUtils.zeroAmount();
        for (RawOrderItem orderItem : orderResponse.orderItems) {
            RawFeaturePrice price = orderItem.featuresBooked.featureOption.featurePrice;
            amount = amount.add(new BigDecimal(getEffectivePrice(price)));
        }
        return amount;
    }

    /**
     * A non-null feature list, even an empty one, takes priority over the listing type. For
     * example, features priced 10.00 and 8.00, the second with a discount of 6.00, total 16.00.
     */
    private BigDecimal calculateOrderTotal(PurchasableItemOrder order) {
        BigDecimal amount = MiscUtils.zeroAmount();

        if (order.getSingleFeatures() != null) {
            for (PurchasableFeature feature : order.getSingleFeatures()) {
                amount = amount.add(getItemPrice(feature));
            }
        } else if (order.getSingleListingType() != null) {
            PurchasableListingType listingType = order.getSingleListingType();
            amount = amount.add(getItemPrice(listingType));
        }

        return amount;
    }

    private BigDecimal getItemPrice(PurchasableItem item) {
        return item.getDiscount() == null ? item.getPrice() : item.getDiscount();
    }

    private String getEffectivePrice(RawFeaturePrice price) {
        return price.amountAfterDiscount == null ? price.amount : price.amountAfterDiscount;
    }

    /**
     * Each response item goes to the first feature whose title equals the booked name, and
     * unmatched items are skipped. With no feature list, every item is applied to the single
     * listing type, so later items overwrite the values they carry.
     */
    private void applyReviewedPrices(RawFeatureOrderReviewResponse orderResponse) {
        for (RawOrderItem orderItem : orderResponse.orderItems) {

            if (order.getSingleFeatures() != null) {
                for (PurchasableFeature feature : order.getSingleFeatures()) {
                    if (orderItem.featuresBooked.name.equals(feature.getTitle())) {
                        applyReviewedPrice(feature, orderItem.featuresBooked.featureOption.featurePrice);
                        break;
                    }
                }
            } else if (order.getSingleListingType() != null) {
                applyReviewedPrice(order.getSingleListingType(), orderItem.featuresBooked.featureOption.featurePrice);
            }
        }
    }

    /**
     * Passes the current checkout id and the code to both the error and the result view calls,
     * hiding the loading indicator between them.
     */
    public void confirmPromoCode(String code) {
        view.showPromoCodeError(order.getCheckoutId(), code);
        view.hideLoading();
        view.showPromoCodeResult(order.getCheckoutId(), code);

        // Clear coupon code that was applied to the order to revert
        // price to original regular price.
        order.setCheckoutId(null);
    }
}
