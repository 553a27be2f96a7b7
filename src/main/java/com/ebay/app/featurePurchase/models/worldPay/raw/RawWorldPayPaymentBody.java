/*
 * Binds a payment request to XML with Simple XML: a namespaced payment-request root whose order-id
 * attribute holds the order and whose payment-method element holds the method, while strict=false
 * lets reading skip unknown nodes.
 */
package com.ebay.app.featurePurchase.models.worldPay.raw;

import com.ebay.app.featurePurchase.models.raw.RawPaymentMethod;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "payment-request", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/payment/v1")
public class RawWorldPayPaymentBody {
    @Element(name = "payment-method")
    public RawPaymentMethod paymentMethod;

    @Attribute(name = "order-id")
    public String orderId;
}
