/*
 * Points the seller to checkout for an ad awaiting payment; the default provider returns it for
 * payable ads. Its action logs an activation start, builds a purchase flow from AppConfig with the
 * tip's context, and starts checkout for this ad at the seller VIP selling point.
 */
package com.ebay.app.myAds.performanceTips;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;

/**
 * Tip telling the user to pay to activate an ad.
 */
public class PendingPaymentTip extends AdPerformanceTip {

    public PendingPaymentTip(Ad ad) {
        super(ad);
    }

    @Override
    public Runnable getAction(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                trackEvent("ActivateAdBegin", "PerformanceTip=AdIsPendingPayment");
                AppConfig.instanceOf().createPurchaseFlow(context).startCheckout(new PurchasableItemOrder(ad.getId(), FeatureConstants.SellingPoint.SELLER_VIP));
            }
        };
    }

    @Override
    public int getTitleResId() {
        return R.string.ListingPendingPayment;
    }

    @Override
    public int getButtonResId() {
        return R.string.PayToActivate;
    }
}
