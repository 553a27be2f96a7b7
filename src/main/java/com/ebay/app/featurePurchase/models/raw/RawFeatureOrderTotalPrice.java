/*
 * Reads an order-namespace total-price element into two strings, leaving the amount as unparsed
 * text.
 */
package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * An invoice's total after discounts, with its currency.
 */
@Root(name = "total-price", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
public class RawFeatureOrderTotalPrice {

    /**
     * The element's text as sent; it is null when the element is absent.
     */
    @Element(name = "amount", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
    public String amount;

    /**
     * Kept apart from the amount; read them together.
     */
    @Element(name = "currency-iso-code", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
    public String currencyIsoCode;
}
