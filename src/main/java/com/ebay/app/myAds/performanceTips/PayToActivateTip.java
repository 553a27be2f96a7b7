/*
 * Sends the seller to payment for an ad that is awaiting it. SellerPerformanceTipProvider returns
 * it for payable ads in place of PendingPaymentTip. Its action checks AppConfig each time it runs,
 * then either shows the make-payment dialog or starts checkout for the ad at the seller VIP
 * selling point.
 */
package com.ebay.app.myAds.performanceTips;

import android.content.Context;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.myAds.MakePaymentDialogHelper;

/**
 * Tip telling the user to pay to activate an ad.
 * Uses the AppConfig.isMakePaymentDialogEnabled() method to determine which approach to use.
 *
 */
public class PayToActivateTip extends AdPerformanceTip {

    public PayToActivateTip(Ad ad) {
        super(ad);
    }

    @Override
    public Runnable getAction(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                // The flag is read when the action runs, not when the tip is built, so a config
                // change between those two moments takes effect.
                if(AppConfig.instanceOf().isMakePaymentDialogEnabled()) {
                    // This branch logs no tracking event; only the checkout branch does.
                    MakePaymentDialogHelper.getInstance().showPaymentDialog(MiscUtils.findFragmentActivity(context));
                } else {
                    trackEvent("ActivateAdBegin", "PerformanceTip=AdIsPendingPayment");
                    AppConfig.instanceOf().createPurchaseFlow(context).startCheckout(new PurchasableItemOrder(ad.getId(), FeatureConstants.SellingPoint.SELLER_VIP));
                }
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
