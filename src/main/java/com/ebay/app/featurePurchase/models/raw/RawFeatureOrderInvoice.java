package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * An wrapper for the invoice details for features
 */
@Root(name = "invoice", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
public class RawFeatureOrderInvoice {

    /**
     * The current status of the invoice.
     */
    @Attribute(name = "status")
    public String status;

    /**
     * The total price after discounts
     */
    @Element(name = "total-price", required = false)
    public RawFeatureOrderTotalPrice totalPrice;

    /**
     * Represents the total tax
     */
    @Element(name = "tax", required = false)
    public RawFeatureOrderTax tax;

    /**
     * The id of the invoice
     */
    @Attribute(name = "id", required = false)
    public String id;

    /**
     * The secure token to be used for purchase
     */
    @Attribute(name = "secure-token", required = false)
    public String secureToken;

    /**
     * The secure token id to be used for purchase
     */
    @Attribute(name = "secure-token-id", required = false)
    public String secureTokenId;

}
