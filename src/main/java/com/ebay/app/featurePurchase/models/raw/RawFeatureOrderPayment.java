package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The object that represents payment details for feature calls
 */
@Root(name = "payment", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
public class RawFeatureOrderPayment {

    /**
     * The provider used for this payment
     */
    @Element(name = "provider", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/payment/v1", prefix = "payment")
    public String provider;

    /**
     * The status of this payment
     */
    @Attribute(name = "status", required = false)
    public String status;

    /**
     * If payment requires redirection this is the url to redirect to
     */
    @Element(name = "redirect-url", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/payment/v1", prefix = "payment")
    public String redirectUrl;

    /**
     * The id of the payment
     */
    @Attribute(name = "id", required = false)
    public String id;

    /**
     * The code reference id for payment
     */
    @Element(name = "payment-transaction-code", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/payment/v1", prefix = "payment")
    public String paymentTransactionCode;

}
