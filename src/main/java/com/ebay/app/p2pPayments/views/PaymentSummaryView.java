package com.ebay.app.p2pPayments.views;

/**
 * The price, fee and total lines of a payment, as PaymentSummaryPresenter fills them.
 */
public interface PaymentSummaryView {
    String getString(int resId);

    void show();

    void hide();

    void setPriceLabel(int resId);

    void setPriceValue(String value);

    void setFeeLabel(int resId);

    void setFeeValue(String value);

    void setTotalLabel(int resId);

    void setTotalValue(String value);
}
