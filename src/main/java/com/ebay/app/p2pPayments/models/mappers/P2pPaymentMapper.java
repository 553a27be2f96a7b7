package com.ebay.app.p2pPayments.models.mappers;

import com.ebay.app.p2pPayments.models.P2pStatus;
import com.ebay.app.p2pPayments.models.raw.RawP2pTransaction;

import io.reactivex.b.h;
import io.reactivex.v;
import io.reactivex.x;

public class P2pPaymentMapper implements h<RawP2pTransaction, x<P2pStatus>> {

    @Override
    public x<P2pStatus> apply(RawP2pTransaction rawPayment) {
        return toP2pPayment(rawPayment);
    }

    /**
     * rawPayment must be non-null. Fields are copied unchanged, with no null checks or parsing.
     */
    public x<P2pStatus> toP2pPayment(RawP2pTransaction rawPayment) {

        P2pStatus p2pPayment = new P2pStatus.P2pStatusBuilder()
                .setState(rawPayment.state)
                .setReason(rawPayment.posterId)
                .setDescription(rawPayment.replierId)
                .setLink(rawPayment.adId)
                .setTimestamp(rawPayment.creationDate)
                .build();

        return v.a(p2pPayment);
    }
}
