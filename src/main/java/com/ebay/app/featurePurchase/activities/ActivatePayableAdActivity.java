/*
 * Adds activation-specific analytics to the feature purchase screen. A back press, a failed order
 * and a successful order each send their own secondary action for the ad. Each one then passes
 * control to the inherited method, so the base class's tracking and navigation still run. On
 * failure, the base class also records its own failure event.
 */
package com.ebay.app.featurePurchase.activities;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.myAds.repositories.MyAdsRepository;

public class ActivatePayableAdActivity extends FeaturePurchaseActivity {

	@Override
	public void onBackPressed() {
		// The ad comes from the "ad" argument here, while the order callbacks look it up in
		// MyAdsRepository by the order's single ad id.
		Ad ad = getArguments().getParcelable("ad");
		new AnalyticsBuilder().setAd(ad).useDefaultPageName().trackSecondaryAction("ActivateAdCancel");
		super.onBackPressed();
	}

	@Override
	public void onOrderFailed(PurchasableItemOrder order) {
		Ad ad = MyAdsRepository.getInstance().getAd(order.getSingleAdId());
		new AnalyticsBuilder().setAd(ad).useDefaultPageName().trackSecondaryAction("ActivateAdFail");
		super.onOrderFailed(order);
	}

	@Override
	public void onOrderSuccess(PurchasableItemOrder order, PaymentMethod paymentMethod, String paymentMethodType) {
		Ad ad = MyAdsRepository.getInstance().getAd(order.getSingleAdId());
		new AnalyticsBuilder().setAd(ad).useDefaultPageName().trackSecondaryAction("ActivateAdSuccess");
		super.onOrderSuccess(order, paymentMethod, paymentMethodType);
	}
}
