package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A promotion code sent with an order, or applied to one of its prices.
 */
@Root(name = "promotion-code", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
public class RawPromotionCode {

    @Attribute(name = "code", required = false)
    public String code;

    public RawPromotionCode() {
    }

    public RawPromotionCode(String code) {
        this.code = code;
    }
}
