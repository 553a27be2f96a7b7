/*
 * Runs the order review screen, telling the fragment which layouts, prices and button texts to
 * show. It holds the billing address and the current bottom button action. The address is seeded
 * from the account at construction and can be restored from saved state or replaced by a saved
 * address. A promo code event with text clears it. The config flags isDebugActive and
 * isTrackingActive gate much of the behaviour. With both set, choosing a payment method or saving
 * an address can place the order through the bus; without tracking, billing addresses play no
 * part. updateButtonAction must run after each state change so onBottomButtonBarClick acts on a
 * current action.
 */
package com.ebay.app.featurePurchase.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.featurePurchase.FeaturePurchaseBus;
import com.ebay.app.featurePurchase.PaymentMethodManager;
import com.ebay.app.featurePurchase.PurchasableDisplayFormatter;
import com.ebay.app.featurePurchase.events.OrderReviewLoadedEvent;
import com.ebay.app.featurePurchase.events.PromoCodeEvent;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.models.PaymentMethodDisplayInfo;
import com.ebay.app.featurePurchase.models.Tax;
import com.ebay.app.featurePurchase.models.TaxConverter;
import com.ebay.app.featurePurchase.models.raw.RawFeatureOrderReviewResponse;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.BillingAddress;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PromoteReviewOrderFragmentPresenter {

    public enum BottomButtonBarAction {
        ADD_NEW_CREDIT_CARD,
        ADD_BILLING_ADDRESS,
        PLACE_ORDER
    }

	/**
	 * Wires the app-wide singletons; the public constructor lets tests supply their own.
	 */
	PromoteReviewOrderFragmentPresenter(PromoteReviewOrderFragment view) {
		this(view, AppInstance.getInstance(), FeaturePurchaseBus.getInstance(), UserAccountManager.getInstance(), AppConfig.instanceOf());
	}

    public PromoteReviewOrderFragmentPresenter(PromoteReviewOrderFragment view, AppInstance appInstance, FeaturePurchaseBus featureOrderManager, UserAccountManager userAccountManager, AppConfig appConfig) {
        this.view = view;
	    accountManager = userAccountManager;
	    // Seeds the address from the account, which may be null until the user saves one.
	    billingAddress = accountManager.getBillingAddress();
	    orderManager = featureOrderManager;
	    config = appConfig;
	    context = appInstance;
    }

	private PromoteReviewOrderFragment view;
	private FeaturePurchaseBus orderManager;
	private UserAccountManager accountManager;
	protected AppConfig config;
	private BillingAddress billingAddress;
	private Context context;
	private BottomButtonBarAction buttonAction;



	/**
	 * Saves the address under a fixed key so a recreated screen keeps an address set during this
	 * visit.
	 */
	void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putParcelable("SAVED_BILLING_ADDRESS", billingAddress);
	}

	void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}

		// A null saved value leaves the address read from the account in the constructor.
		BillingAddress savedBillingAddress = savedInstanceState.getParcelable("SAVED_BILLING_ADDRESS");
		if (savedBillingAddress != null) {
			billingAddress = savedBillingAddress;
		}
	}

	void onBillingAddressClicked() {
		view.openBillingAddressScreen();
	}

	void onPaymentMethodClicked() {
		// With a valid payment method, the method dialog is shown instead of the payment chooser.
		if (view.hasValidPaymentMethod()) {
			view.showPaymentMethodDialog();
		} else {
			showPaymentChooser();
		}
	}

	void onAddPaymentClicked() {
		showPaymentChooser();
	}

	/**
	 * Runs only with both flags set. It shows the converted taxes, puts the total with tax on the
	 * button bar, then writes the subtotal and the formatted total.
	 */
	void onOrderReviewLoaded(OrderReviewLoadedEvent event) {
        if (config.isDebugActive() && config.isTrackingActive()) {
            view.hideBillingError();

            RawFeatureOrderReviewResponse response = event.getResponse();
            view.clearTaxes();

            ArrayList<Tax> taxes = new TaxConverter().convertTaxes(response.taxes);
            view.setTaxes(taxes);
            view.showTaxes(taxes);

            view.hideTaxesPending();
            BigDecimal price = view.getOrder().getTotalWithTax();
            view.setButtonBarPriceText(price, R.string.PlaceOrder);

            String currencyCode = view.getCurrencyCode();
            String displayValue = new PurchasableDisplayFormatter(context).formatCurrency(price, currencyCode);

            updateTotalText();
            view.setTotalText(displayValue);
        }
	}

	void onPromoCodeEvent(PromoCodeEvent event) {
        if (config.isDebugActive() && config.isTrackingActive()) {
            // The code is treated as billing error text. A non-empty code clears the stored
            // address, so the rebuilt button asks for payment or billing info again.
            String billingErrors = event.getCode();
            if (!TextUtils.isEmpty(billingErrors)) {
                view.showBillingError(billingErrors);
                billingAddress = null;
                updateButtonAction();
            }
        }
	}

	/**
	 * A null address only hides the error and clears the stored one. Otherwise the address is
	 * applied to the order before updatePaymentStrategy runs, so any order placed there carries
	 * it.
	 */
	void onBillingAddressSaved(BillingAddress savedAddress) {
		view.hideBillingError();
		billingAddress = savedAddress;

		if (null != billingAddress) {
			updateBillingAddressLayout(savedAddress);
			updateButtonAction();
			applyBillingAddress();
			updatePaymentStrategy();
		}

	}

	void applyBillingAddress() {
		if (view.getOrder() != null) {
			view.getOrder().setBillingAddress(billingAddress);
		}
	}

	/**
	 * Places the order through the bus with the view's payment strategy, but only with both flags
	 * set and an address present.
	 */
	void updatePaymentStrategy() {
        if (AppConfig.instanceOf().isDebugActive() && AppConfig.instanceOf().isTrackingActive()
                && billingAddress != null) {
            orderManager.placeOrder(view.getOrder(), view.getPaymentStrategy());
        }
	}

	/**
	 * Without tracking no address is loaded or shown. ensureBillingAddress reads the account only
	 * when none is held, so a restored or saved address takes precedence.
	 */
	void loadBillingAddress() {
		if (!config.isTrackingActive()) return;
		ensureBillingAddress();
		updateBillingAddressLayout(billingAddress);
	}

	void updateBillingAddressLayout(BillingAddress billing) {
		// When payment info is missing, shows only the credit card layout. Otherwise it shows the
		// billing address section with the given address, which may be null.
		if (shouldShowBillingPrompt()) {
			view.showCreditCardLayout();
			view.hidePaymentInfoLayout();
			view.hideBillingAddressLayout();
		} else {
			view.showBillingAddressLayout();
			view.showBillingAddress(billing);
		}
	}

	void updateTotalText() {
		String code = view.getCurrencyCode();

		final BigDecimal subtotal = view.getOrder().getSubtotal();

		String displayValue = new PurchasableDisplayFormatter(context).formatCurrency(subtotal, code);
		view.setSubTotalText(displayValue);
	}

	/**
	 * A null order or method changes nothing. The button action is rebuilt last in every path so
	 * it reflects the new method.
	 */
	void onPaymentMethodSelected(PaymentMethod paymentMethod) {
		if (view.getOrder() == null || paymentMethod == null) {
			return;
		}

		view.setResumed(false);

		view.getOrder().setPaymentMethod(paymentMethod);
		updatePaymentMethodDisplay();

        if (AppConfig.instanceOf().isDebugActive() && AppConfig.instanceOf().isTrackingActive()) {
            // With both flags set, a missing address sends the user to enter one. Otherwise the
            // address goes onto the order and the order may be placed at once.
            if (billingAddress == null) {
                view.openBillingAddressScreen();
            } else {
                applyBillingAddress();
                updatePaymentStrategy();
            }
        }
		updateButtonAction();
	}

	/**
	 * Updates the bottom button bar text and the action it triggers.
	 * Clicks are handled in {@link #onBottomButtonBarClick()}.
	 */
	void updateButtonAction() {
        // PLACE_ORDER is also chosen when shouldReportMissingPaymentInfo is true, meaning messages
        // are allowed and payment info is missing. The click handler then shows the
        // payment-info-missing dialog. Without both flags, only the payment method decides.
        if (config.isTrackingActive() && config.isDebugActive()) {
            if (shouldReportMissingPaymentInfo()) {
                BigDecimal price = view.getOrder().getTotalWithTax();
                view.setButtonBarPriceText(price, R.string.PlaceOrder);
                buttonAction = BottomButtonBarAction.PLACE_ORDER;
            } else if (view.getChosenPaymentMethod() == null) {
                view.setButtonBarTextResource(R.string.AddPaymentInfo);
                buttonAction = BottomButtonBarAction.ADD_NEW_CREDIT_CARD;
            } else if (billingAddress == null) {
                view.setButtonBarTextResource(R.string.AddBillingAddress);
                buttonAction = BottomButtonBarAction.ADD_BILLING_ADDRESS;
            } else {
                BigDecimal price = view.getOrder().getTotalWithTax();
                view.setButtonBarPriceText(price, R.string.PlaceOrder);
                buttonAction = BottomButtonBarAction.PLACE_ORDER;
            }
        } else {
            if (view.getChosenPaymentMethod() == null) {
                view.setButtonBarTextResource(R.string.AddPaymentInfo);
                buttonAction = BottomButtonBarAction.ADD_NEW_CREDIT_CARD;
            } else {
                BigDecimal price = view.getOrder().getTotalWithTax();
                view.setButtonBarPriceText(price, R.string.PlaceOrder);
                buttonAction = BottomButtonBarAction.PLACE_ORDER;
            }
        }
	}

	/**
	 * Responds to clicks on the Bottom Button Bar, depending on the action set by
	 * {@link #updateButtonAction()}.
	 */
	void onBottomButtonBarClick() {
            // PLACE_ORDER reaches view.placeOrderOrConfirm only when no missing payment info is
            // reported and any required legal box is ticked.
            switch (buttonAction) {

                case ADD_NEW_CREDIT_CARD:
                    showPaymentChooser();
                    break;
                case PLACE_ORDER:
                    // Rechecks on click, because the state may have changed since the action was
                    // set. A missing legal acceptance blocks only when it is required.
                    if (shouldReportMissingPaymentInfo()) {
                        view.showPaymentInfoMissingDialog();
                    } else if (isLegalRequired() && !isLegalAccepted()) {
                            view.scrollToLegalCheckbox();
                            view.showLegalError();
                    } else {
                        view.hideLegalError();
                        view.placeOrderOrConfirm();
                    }
                    break;
                case ADD_BILLING_ADDRESS:
                    view.openBillingAddressScreen();
                    break;
                default:
                    break;
            }
	}

    protected void updatePaymentMethodDisplay() {
        if (shouldShowBillingPrompt()) {
            // eliminates the payment options section if there is no payment method configured
            this.view.showCreditCardLayout();
            this.view.hidePaymentInfoLayout();
            this.view.hideBillingAddressLayout();
        } else {
            this.view.showPaymentInfoLayout();

            if (this.view.getChosenPaymentMethod() == null) {
                this.view.setUpdatePaymentText(context.getString(R.string.add));
                this.view.setChosenPaymentIcon(this.view.getDrawable(R.drawable.ic_unknown_credit_card));
                this.view.setChosenPaymentText(context.getString(R.string.CreditCard));
            } else {
                final PaymentMethodDisplayInfo displayInfo = config.findDisplayInfo(this.view.getChosenPaymentMethod());
                if (displayInfo != null) {
                    Drawable paymentIcon = this.view.getDrawable(displayInfo.labelRes);
                    this.view.setChosenPaymentIcon(paymentIcon);
                    this.view.setChosenPaymentText(PaymentMethodManager.getDisplayDigits(displayInfo));
                    this.view.setUpdatePaymentText(context.getString(R.string.Change));
                }
            }

        }
    }

		/**
		 * Delegates to the view, which holds the legal checkbox state.
		 */
		private boolean isLegalRequired() {
		return view.isLegalRequired();
	}

	private boolean isLegalAccepted() {
		return view.isLegalAccepted();
	}

	/**
	 * Fills the address from the account only when none is held, so a restored or saved address is
	 * never overwritten.
	 */
	private void ensureBillingAddress() {
        if (billingAddress == null) billingAddress = accountManager.getBillingAddress();
	}

	/**
	 * Opens the payment chooser; a billing address is requested when none is stored.
	 */
	private void showPaymentChooser() {
		// With tracking on and no address held, the chooser is told to collect a billing address
		// as well.
		boolean requiresBillingAddress = config.isTrackingActive() && billingAddress == null;
		view.showPaymentChooser(config, requiresBillingAddress);
	}

	/**
	 * True if no payment method is chosen and, when billing addresses are in use,
	 * no billing address is stored either.
	 */
	private boolean isPaymentInfoMissing() {
        boolean shouldAddPaymentMethod = view.getChosenPaymentMethod() == null;
        boolean shouldAddBillingAddress = config.isTrackingActive() && billingAddress == null;

        // Without tracking only the payment method counts.
        if (!config.isTrackingActive()) {
            return shouldAddPaymentMethod;
        }
		// With tracking on, info counts as missing only when both parts are absent. For example,
		// no method but a stored address gives false.
		return shouldAddPaymentMethod && shouldAddBillingAddress;
	}

	/**
	 * Also requires messages to be allowed, so a missing-info dialog is only shown where the
	 * config permits it.
	 */
	private boolean shouldReportMissingPaymentInfo() {
        return config.isMessageAllowed() && isPaymentInfoMissing();
	}

	/**
	 * Also requires tracking, so without it the payment and billing sections are never swapped for
	 * the card prompt.
	 */
	private boolean shouldShowBillingPrompt() {
        return config.isTrackingActive() && isPaymentInfoMissing();
	}

}
