package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The XML element for the total price of an invoice after discounts. Nothing reads its content, so it maps none of it.
 */
@Root(name = "total-price", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
public class RawFeatureOrderTotalPrice {
}
