package com.ebay.app.p2pPayments.api;

import com.ebay.app.p2pPayments.models.P2pInvoice;
import com.ebay.app.p2pPayments.models.P2pPayment;
import com.ebay.app.p2pPayments.models.P2pPaymentRequestList;
import com.ebay.app.p2pPayments.models.raw.RawFundingSelection;

import io.reactivex.v;

/**
 * Payment invoice and funding-option calls. Each call returns a v of the matching payment model.
 */
public interface P2pPaymentApi {
    v<P2pPayment> loadInvoice(String paymentId);
    v<P2pPayment> updateInvoice(String paymentId, RawFundingSelection selection);
    v<P2pPaymentRequestList> loadFundingOptions(String adId, String posterId, String replierId);
    v<P2pPayment> createInvoice(P2pInvoice request);
}
