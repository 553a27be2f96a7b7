package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The XML element for the total tax of an invoice. Nothing reads its content, so it maps none of it.
 */
@Root(name = "tax", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
public class RawFeatureOrderTax {
}
