/*
 * Bundles an invoice with the simple view model of its ad so the two travel as one object. The
 * constructor sets both references, and after that they are only read.
 */
package com.ebay.app.p2pPayments.events;

import com.ebay.app.common.models.ad.AdSimpleViewModel;
import com.ebay.app.p2pPayments.models.P2pInvoice;

public class P2pInvoiceAdPair {
    private P2pInvoice invoice;
    private AdSimpleViewModel adModel;

    public P2pInvoiceAdPair(P2pInvoice invoice, AdSimpleViewModel adModel) {
        this.invoice = invoice;
        this.adModel = adModel;
    }

    public P2pInvoice getInvoice() {
        return invoice;
    }

    public AdSimpleViewModel getAdModel() {
        return adModel;
    }
}
