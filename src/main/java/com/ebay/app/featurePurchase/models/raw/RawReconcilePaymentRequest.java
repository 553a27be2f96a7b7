/*
 * Simple XML payment-request body that pairs an order-id attribute with a required payment-method
 * element. Both must be set before serializing.
 */
package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Represents a reconcile payment request
 */
@Root(name = "payment-request")
public class RawReconcilePaymentRequest {

    @Attribute (name = "order-id")
    public String orderId;

    @Element(name = "payment-method")
    public RawPaymentMethod paymentMethod;

}
