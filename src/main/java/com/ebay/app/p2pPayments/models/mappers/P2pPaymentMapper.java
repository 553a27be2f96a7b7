/*
 * Maps a raw P2P transaction into a P2pStatus wrapped in a Single, for use as an RxJava function;
 * apply just delegates to toP2pPayment.
 */
package com.ebay.app.p2pPayments.models.mappers;

import com.ebay.app.p2pPayments.models.P2pStatus;
import com.ebay.app.p2pPayments.models.raw.RawP2pTransaction;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public class P2pPaymentMapper implements Function<RawP2pTransaction, SingleSource<P2pStatus>> {

    @Override
    public SingleSource<P2pStatus> apply(RawP2pTransaction rawPayment) {
        return toP2pPayment(rawPayment);
    }

    public SingleSource<P2pStatus> toP2pPayment(RawP2pTransaction rawPayment) {

        // Fields are copied as assigned here: state to state, posterId to reason, replierId to
        // description, adId to link and creationDate to timestamp. A null rawPayment throws.
        P2pStatus p2pPayment = new P2pStatus.P2pStatusBuilder()
                .setState(rawPayment.state)
                .setReason(rawPayment.posterId)
                .setDescription(rawPayment.replierId)
                .setLink(rawPayment.adId)
                .setTimestamp(rawPayment.creationDate)
                .build();

        return Single.just(p2pPayment);
    }
}
