package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The raw model object for the order response from the creation
 */
@Root(name = "order", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
public class RawFeatureOrderResponse {

    /**
     * The invoice of containing data on prices and payment provider information
     */
    @Element(name = "invoice", required = false)
    public RawFeatureOrderInvoice invoice;

    /**
     * The payment details of the order
     */
    @Element(name = "payment", required = false)
    public RawFeatureOrderPayment payment;

    /**
     * The id of the order
     */
    @Attribute(name = "id")
    public String id;
}
