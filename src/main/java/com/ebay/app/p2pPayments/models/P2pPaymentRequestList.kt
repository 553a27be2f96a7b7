/*
 * Model holding the mapped payment requests as a list of P2pPayment.
 */
package com.ebay.app.p2pPayments.models

data class P2pPaymentRequestList(val requests: List<P2pPayment>)
