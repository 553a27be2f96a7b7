/*
 * Maps a raw request list into a P2pPaymentRequestList, delivered as an RxJava SingleSource. Each
 * raw record passes through P2pPaymentRecordMapper via MapRequest. The results are collected in
 * their original order with toList. ToSingleList then wraps the collected list in a Single of the
 * model.
 */
package com.ebay.app.p2pPayments.models.mappers

import com.ebay.app.p2pPayments.models.P2pPayment
import com.ebay.app.p2pPayments.models.P2pPaymentRequestList
import com.ebay.app.p2pPayments.models.raw.RawP2pPaymentRecord
import com.ebay.app.p2pPayments.models.raw.RawP2pRequestList
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

class P2pPaymentRequestListMapper : Function<RawP2pRequestList, SingleSource<P2pPaymentRequestList>> {

    override fun apply(rawP2pPaymentRequestList: RawP2pRequestList): SingleSource<P2pPaymentRequestList> {
        return mapRawRequests(rawP2pPaymentRequestList)
    }

    private fun mapRawRequests(rawP2pPaymentRequestList: RawP2pRequestList): SingleSource<P2pPaymentRequestList> {
        // One record mapper is created per call and shared by every record in this list.
        val mapper = P2pPaymentRecordMapper()
        // An empty requests list yields a Single of an empty P2pPaymentRequestList; an exception
        // thrown by the record mapper makes the Single fail instead.
        return Flowable.fromIterable(rawP2pPaymentRequestList.requests)
                .map(MapRequest(mapper))
                .toList()
                .flatMap(ToSingleList)
    }

    private class MapRequest internal constructor(private val mapper: P2pPaymentRecordMapper) : Function<RawP2pPaymentRecord, P2pPayment> {
        override fun apply(rawP2pPaymentRequest: RawP2pPaymentRecord): P2pPayment {
            return mapRequest(rawP2pPaymentRequest)
        }

        private fun mapRequest(rawP2pPaymentRequest: RawP2pPaymentRecord): P2pPayment {
            return mapper.toPaymentModel(rawP2pPaymentRequest)
        }
    }

    /**
     * Holds no state, so one shared object serves every call.
     */
    private object ToSingleList : Function<List<P2pPayment>, Single<P2pPaymentRequestList>> {

        override fun apply(p2pPaymentRequests: List<P2pPayment>): Single<P2pPaymentRequestList> {
            return wrapInSingle(p2pPaymentRequests)
        }

        private fun wrapInSingle(p2pPaymentRequests: List<P2pPayment>): Single<P2pPaymentRequestList> {
            return Single.just(P2pPaymentRequestList(p2pPaymentRequests))
        }
    }
}
