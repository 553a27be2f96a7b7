package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's review of an order before it is placed: each item with the price it will be charged,
 * promotion codes applied, and the taxes on top.
 */
@Root(name = "order-review", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
@NamespaceList({
        @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat"),
        @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order"),
        @Namespace(reference = "http://www.marketplace.example/schema/types/v1", prefix = "types")
})
public class RawFeatureOrderReviewResponse {

    @ElementList(name = "order-items", entry = "order-item", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
    public List<RawOrderItem> orderItems;

    /**
     * The taxes charged on the whole order; absent when none apply.
     */
    @ElementList(name = "taxes", entry = "tax", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
    public ArrayList<RawTax> taxes;
}
