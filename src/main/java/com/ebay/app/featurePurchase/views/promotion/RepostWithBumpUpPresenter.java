/*
 * Formats a bump-up feature's price and passes the text to its view.
 */
package com.ebay.app.featurePurchase.views.promotion;

import com.ebay.app.featurePurchase.PurchasableDisplayFormatter;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableItem;
import com.ebay.app.featurePurchase.views.RepostWithBumpUpView;

public class RepostWithBumpUpPresenter {

	private RepostWithBumpUpView view;
	private PurchasableDisplayFormatter formatter;

	public RepostWithBumpUpPresenter(RepostWithBumpUpView view) {
		this(view, new PurchasableDisplayFormatter());
	}

	/**
	 * Lets a caller supply the formatter; the public constructor creates a default one.
	 */
	protected RepostWithBumpUpPresenter(RepostWithBumpUpView view, PurchasableDisplayFormatter formatter) {
		this.formatter = formatter;
		this.view = view;
	}

	public void showAmount(PurchasableFeature bumpUpFeature) {
		// The feature is handed to formatPrice as a PurchasableItem.
		view.setAmountString(formatter.formatPrice((PurchasableItem) bumpUpFeature));
	}
}
