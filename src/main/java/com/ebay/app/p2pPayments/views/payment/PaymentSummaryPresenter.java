package com.ebay.app.p2pPayments.views.payment;

import com.ebay.app.R;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.PriceFormatter;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.models.P2pPayment;
import com.ebay.app.p2pPayments.views.PaymentSummaryView;

public class PaymentSummaryPresenter {

    private PaymentSummaryView view;
    private PayPalConfig config;

    public PaymentSummaryPresenter(PaymentSummaryView view, PayPalConfig config) {
        this.view = view;
        this.config = config;
    }

    /**
     * The summary is shown only when config.isSellerFeeApplicable() is true; otherwise it is hidden. The
     * currency code comes from getSubject(). Price and total are both formatted from
     * getReference() and the fee from the zero-amount string, so the total always equals the
     * price.
     */
    public void bind(P2pPayment payment) {
        if (config.isSellerFeeApplicable()) {
            String currencyCode = payment.getSubject();
            String currencySymbol = SupportedCurrency.convertCurrencyCodeToSymbol(currencyCode);
            String zero = view.getString(R.string.zero_amount);
            zero = MiscUtils.formatAbbreviated(zero, true, false);
            String price = PriceFormatter.formatPrice(payment.getReference(), currencySymbol, currencyCode);
            String fee = PriceFormatter.formatPrice(zero, currencySymbol, currencyCode);
            String total = PriceFormatter.formatPrice(payment.getReference(), currencySymbol, currencyCode);

            view.show();
            view.setPriceLabel(R.string.you_ll_pay);
            view.setPriceValue(price);
            view.setFeeLabel(R.string.fee);
            view.setFeeValue(fee);
            view.setTotalLabel(R.string.payment_total);
            view.setTotalValue(total);
        } else {
            view.hide();
        }
    }

}
