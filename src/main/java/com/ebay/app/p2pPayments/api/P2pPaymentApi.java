/*
 * Declares the asynchronous payment calls: load, create and update an invoice, and fetch funding
 * options for an ad between a poster and a replier. Each call returns its result as an RxJava
 * Single.
 */
package com.ebay.app.p2pPayments.api;

import com.ebay.app.p2pPayments.models.P2pInvoice;
import com.ebay.app.p2pPayments.models.P2pPayment;
import com.ebay.app.p2pPayments.models.P2pPaymentRequestList;
import com.ebay.app.p2pPayments.models.raw.RawFundingSelection;

import io.reactivex.Single;

public interface P2pPaymentApi {
    Single<P2pPayment> loadInvoice(String paymentId);
    Single<P2pPayment> updateInvoice(String paymentId, RawFundingSelection selection);
    Single<P2pPaymentRequestList> loadFundingOptions(String adId, String posterId, String replierId);
    Single<P2pPayment> createInvoice(P2pInvoice request);
}
