package com.ebay.app.featurePurchase.models.raw;

import com.ebay.app.userAccount.models.raw.RawBillingAddress;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * The raw model object for the invoice request
 */
@Root(name = "order-request", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
@NamespaceList({
        // Declaring all four prefixes on the root lets nested billing, order, payment and types
        // elements share them. selling-point is the only required member and must be non-null when
        // writing. Every other child is optional and is omitted when null. Order items, promotion
        // codes and taxes are each wrapped in their own element.
        @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat"),
        @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order"),
        @Namespace(reference = "http://www.marketplace.example/schema/payment/v1", prefix = "payment"),
        @Namespace(reference = "http://www.marketplace.example/schema/types/v1", prefix = "types")
})
public class RawFeatureOrderRequestBody {

    /**
     * The address to be used for the invoice billing
     */
    @Element(name = "billing-address", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
    public RawBillingAddress billingAddress;

    /**
     * The selling point for the items being purchased
     */
    @Attribute(name = "selling-point")
    public String sellingPoint;

    /**
     * The items being represented in the order
     */
    @ElementList(name = "order-items", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
    public ArrayList<RawOrderItem> orderItems;

    /**
     * The promotion codes used for this order
     */
    @ElementList(name = "promotion-codes", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
    public ArrayList<RawPromotionCode> promotionCodes;

    /**
     * The method of payment for the order
     */
    @Element(name = "payment-method", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
    public RawPaymentMethod paymentMethod;

    /**
     * The taxes to be used for the order
     */
    @ElementList(name = "taxes", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
    public ArrayList<RawTax> taxes;

}
