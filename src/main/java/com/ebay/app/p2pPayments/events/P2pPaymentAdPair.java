/*
 * Bundles a payment with the simple view model of its ad so the two travel as one object. The
 * constructor sets both references, and after that they are only read.
 */
package com.ebay.app.p2pPayments.events;

import com.ebay.app.common.models.ad.AdSimpleViewModel;
import com.ebay.app.p2pPayments.models.P2pPayment;

public class P2pPaymentAdPair {
    private P2pPayment payment;
    private AdSimpleViewModel adModel;

    public P2pPaymentAdPair(P2pPayment payment, AdSimpleViewModel adModel) {
        this.payment = payment;
        this.adModel = adModel;
    }

    public P2pPayment getPayment() {
        return payment;
    }

    public AdSimpleViewModel getAdModel() {
        return adModel;
    }
}
