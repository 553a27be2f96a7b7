package com.ebay.app.p2pPayments.views.payment;

import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.AdSimpleViewModel;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.models.P2pInvoice;
import com.ebay.app.p2pPayments.models.P2pPaymentInterface;
import com.ebay.app.p2pPayments.views.PaymentRequestView;

public class PaymentRequestPresenter {

    private final PaymentRequestView view;
    private final PayPalConfig config;
    private final SupportedCurrency currency;

    public PaymentRequestPresenter(PaymentRequestView view, PayPalConfig config, SupportedCurrency currency) {
        this.view = view;
        this.config = config;
        this.currency = currency;
    }

    /**
     * Bind the data visually.
     * @param payment The payment request to bind to the view.
     * @param ad The ad to bind to the view.
     */
    public void bind(P2pPaymentInterface payment, AdSimpleViewModel ad) {
        // get the currency symbol
        String currencySymbol = SupportedCurrency.convertCurrencyCodeToSymbol(payment.getSubject());

        // Only P2pInvoice instances count as invoices. Any other P2pPaymentInterface is treated as
        // a plain request.
        boolean isInvoice = payment instanceof P2pInvoice;

        // The title, fee section and symbol side are set before the amount and symbol are filled
        // in.
        updateTitle(isInvoice);
        updateFees(currencySymbol, isInvoice);
        updateCurrencyPosition();

        // show request amount and currency
        view.setRequestAmount(payment.getFormattedReference());
        view.setRequestCurrencySymbol(currencySymbol);
        view.setTitlePriceImageAdView(ad);
    }

    /**
     * Updates the title section of the view.
     * @param isInvoice indicates whether the super p2pPayment is an invoice or just a payment.
     */
    private void updateTitle(boolean isInvoice) {
        if (isInvoice) {
            view.showInvoiceTitle();
        } else {
            view.showRequestTitle();
        }
    }

    /**
     * If the current market allows fees, the fee section will get set (currencySymbol, fee, max)
     * @param currencySymbol the symbol for the currently selected country code
     * @param isInvoice indicates whether the super p2pPayment is an invoice or just a payment.
     */
    private void updateFees(String currencySymbol, boolean isInvoice){
        // Both conditions are required: the market must apply fees and the payment must be an
        // invoice. A plain request never shows fee info.
        if (config.isSellerFeeApplicable() && isInvoice) {
            view.showFeeInfo();
            view.setFeeInfo(this.config.getPercentageFee(),
                    currencySymbol,
                    this.config.getMaxFee());
        } else {
            view.hideFeeInfo();
        }
    }

    /**
     * Update the currency placement icon
     */
    private void updateCurrencyPosition() {
        // The symbol side comes from the currency given at construction, not from the payment's
        // currency code.
        if (this.currency.showCurrencySymbolOnTheLeft()) {
            view.showLeftCurrencySymbol();
        } else {
            view.showRightCurrencySymbol();
        }
    }
}
