package com.ebay.app.p2pPayments.views;

import com.ebay.app.common.models.ad.AdSimpleViewModel;

import java.math.BigDecimal;

/**
 * A payment request or invoice as PaymentRequestPresenter shows it: title, amount with its
 * currency symbol on either side, the ad, and the fee terms for an invoice.
 */
public interface PaymentRequestView {
    void setRequestAmount(String amount);

    void setRequestCurrencySymbol(String currencySymbol);

    void setTitlePriceImageAdView(AdSimpleViewModel ad);

    void showInvoiceTitle();

    void showRequestTitle();

    void showFeeInfo();

    void setFeeInfo(BigDecimal percentageFee, String currencySymbol, BigDecimal maxFee);

    void hideFeeInfo();

    void showLeftCurrencySymbol();

    void showRightCurrencySymbol();
}
