/*
 * Parses a payment-methods element into a list of RawPaymentMethod entries.
 */
package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The ways of paying the server accepts for a location.
 */
@Root(name = "payment-methods", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/payment/v1")
public class RawPaymentMethods {

    /**
     * inline = true means the payment-method entries sit directly under the root, with no wrapping
     * list element.
     */
    @ElementList(entry = "payment-method", inline = true, required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/payment/v1")
    public List<RawPaymentMethod> paymentMethods;
}
