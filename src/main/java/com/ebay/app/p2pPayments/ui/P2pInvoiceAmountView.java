/*
 * Lets the amount presenter drive the entry screen: placing the currency symbol, reading and
 * writing the amount, showing errors, toggling next and moving on to the invoice step.
 */
package com.ebay.app.p2pPayments.ui;

import com.ebay.app.p2pPayments.models.P2pInvoice;

public interface P2pInvoiceAmountView {
    void setCurrencySymbol(String symbol);
    void placeCurrencyAfterAmount();
    void placeCurrencyBeforeAmount();
    void setAmount(String amount);
    String getAmount();
    void showAmountError(String errorMessage);
    void disableNextButton();
    void enableNextButton();
    void openInvoiceActivity(P2pInvoice request, String conversationId);
}
