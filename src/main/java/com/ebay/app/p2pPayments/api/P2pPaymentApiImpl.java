/*
 * Implements the payment API by passing each call to the shared ApiService and returning the
 * Single it gives back. Only two calls do work of their own first: the funding-option lookup
 * builds a query map that leaves out empty ids, and invoice creation turns the invoice into its
 * raw form with a new mapper.
 */
package com.ebay.app.p2pPayments.api;

import android.text.TextUtils;

import com.ebay.app.common.api.ApiService;
import com.ebay.app.p2pPayments.models.P2pInvoice;
import com.ebay.app.p2pPayments.models.P2pPayment;
import com.ebay.app.p2pPayments.models.P2pPaymentRequestList;
import com.ebay.app.p2pPayments.models.mappers.RawPaymentMapper;
import com.ebay.app.p2pPayments.models.raw.RawFundingSelection;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class P2pPaymentApiImpl implements P2pPaymentApi {
    private ApiService service;

    public P2pPaymentApiImpl(ApiService service) {
        this.service = service;
    }

    @Override
    public Single<P2pPayment> loadInvoice(String paymentId) {
        return service.getP2pPaymentRecord(paymentId);
    }

    @Override
    public Single<P2pPayment> updateInvoice(String paymentId, RawFundingSelection selection) {
        return service.submitP2pRequest(paymentId, selection);
    }

    @Override
    public Single<P2pPaymentRequestList> loadFundingOptions(String adId, String posterId, String replierId) {
        Map<String, String> params = buildParams(adId, posterId, replierId);
        return service.getP2pPaymentStatus(params);
    }

    @Override
    public Single<P2pPayment> createInvoice(P2pInvoice invoice) {
        return service.requestP2pPayment(new RawPaymentMapper().toRawPayment(invoice));
    }

    /**
     * A key is added only when its value is neither null nor empty, as TextUtils.isEmpty judges.
     * With adId "a1", posterId "" and replierId null, the map holds only adId. When all three are
     * empty, the map is empty.
     */
    private Map<String, String> buildParams(String adId, String posterId, String replierId) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(adId)) {
            params.put("adId", adId);
        }
        if (!TextUtils.isEmpty(posterId)) {
            params.put("posterId", posterId);
        }
        if (!TextUtils.isEmpty(replierId)) {
            params.put("replierId", replierId);
        }
        return params;
    }
}
