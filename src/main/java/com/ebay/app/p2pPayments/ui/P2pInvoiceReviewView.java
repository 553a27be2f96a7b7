package com.ebay.app.p2pPayments.ui;

import android.text.SpannableString;

import com.ebay.app.p2pPayments.callback.model.P2pErrorResult;
import com.ebay.app.p2pPayments.models.P2pPayment;

/**
 * Interface defining necessary interactions for performing tasks on an invoice view
 */
public interface P2pInvoiceReviewView {
    void showPrimaryText(String primaryText);
    void showPrimaryLabel(String primaryLabel);
    void setSecondaryText(SpannableString text);
    void setSecondaryPlainText(String text);
    void setTertiaryText(SpannableString text);
    void setRequestButtonEnabled(boolean enabled);
    void onPaymentSuccess(P2pPayment payment);
    void showError(P2pErrorResult errorResult);
}
