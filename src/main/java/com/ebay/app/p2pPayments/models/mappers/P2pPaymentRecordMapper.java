/*
 * Maps a raw payment record into a P2pPayment, either directly through toPaymentModel or wrapped
 * in a Single for RxJava chains through apply and toPaymentRecord.
 */
package com.ebay.app.p2pPayments.models.mappers;

import com.ebay.app.p2pPayments.models.P2pPayment;
import com.ebay.app.p2pPayments.models.raw.RawP2pPaymentRecord;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public class P2pPaymentRecordMapper implements Function<RawP2pPaymentRecord, SingleSource<P2pPayment>> {

    @Override
    public SingleSource<P2pPayment> apply(RawP2pPaymentRecord rawPayment) {
        return toPaymentRecord(rawPayment);
    }

    public SingleSource<P2pPayment> toPaymentRecord(RawP2pPaymentRecord rawPayment) {
        return Single.just(toPaymentModel(rawPayment));
    }

    public P2pPayment toPaymentModel(RawP2pPaymentRecord rawPayment) {
        // Each raw field goes straight to one builder setter with no check or conversion, so nulls
        // and the string amount arrive unchanged. The poster and replier ids fill the payer and
        // payee names, adId fills the memo, currency the subject and amount the reference. The two
        // dates fill the creation and expiry times.
        return new P2pPayment.P2pPaymentBuilder()
                .setPaymentId(rawPayment.id)
                .setOrigin(rawPayment.origin)
                .setState(rawPayment.state)
                .setPayerName(rawPayment.posterId)
                .setPayeeName(rawPayment.replierId)
                .setMemo(rawPayment.adId)
                .setSubject(rawPayment.currency)
                .setReference(rawPayment.amount)
                .setCreatedAt(rawPayment.creationDate)
                .setExpiresAt(rawPayment.modificationDate)
                .build();
    }
}
