/*
 * Builds the outgoing RawP2pRequest from a P2pInvoice, turning its amount, a digit string with two
 * implied decimal places, into a float.
 */
package com.ebay.app.p2pPayments.models.mappers;

import com.ebay.app.p2pPayments.models.P2pInvoice;
import com.ebay.app.p2pPayments.models.raw.RawP2pRequest;

public class RawPaymentMapper {

    public RawP2pRequest toRawPayment(P2pInvoice paymentModel) {
        RawP2pRequest q = new RawP2pRequest();
        q.origin = paymentModel.getOrigin();
        q.adId = paymentModel.getAd().getAdId();
        q.posterId = paymentModel.getPosterId();
        q.replierId = paymentModel.getReplierId();
        // For example, an amount of 1234 formats to 12.34 and parses to 12.34f. Any character that
        // parseFloat cannot read makes it throw.
        q.amount = Float.parseFloat(formatAmount(paymentModel));
        q.currency = paymentModel.getCurrency();
        return q;
    }

    // Inserts a decimal point before the last two digits of the amount.
    private String formatAmount(P2pInvoice paymentModel) {
        String amount = paymentModel.getAmount();
        // Padding to two characters keeps both substrings valid. An amount of 5 becomes 05,
        // formats to .05 and parses to 0.05. An empty amount becomes .00, which parses to 0.0.
        while (amount.length() < 2) {
            amount = "0" + amount;
        }
        int len = amount.length();

        return String.format("%s.%s",
                amount.substring(0, len - 2),
                amount.substring(len - 2));
    }
}
