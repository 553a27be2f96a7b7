/*
 * Carries one payment method, fixed at construction and read back through a getter, to signal that
 * it was selected.
 */
package com.ebay.app.featurePurchase.events;

import com.ebay.app.featurePurchase.models.PaymentMethod;

public class PaymentMethodSelectedEvent {
    private final PaymentMethod paymentMethod;

    public PaymentMethodSelectedEvent(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }
}
