package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * The representation of a single order item
 */
@Root(name = "order-item", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
@NamespaceList({
        // These prefixes are declared on the root so the nested booking and its option can use
        // feat, order and types without redeclaring them.
        @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat"),
        @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order"),
        @Namespace(reference = "http://www.marketplace.example/schema/types/v1", prefix = "types")
})
public class RawOrderItem {

    /**
     * The representation of whats being purchased in a single order item
     */
    @Root(name = "feature-booked", strict = false)
    @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
    @NamespaceList({
            // This class shares the element name "feature-booked" with RawFeatureBooked but sits
            // in the order namespace instead of feat, so the two are not interchangeable. group
            // and name are required attributes.
            @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat"),
            @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order"),
            @Namespace(reference = "http://www.marketplace.example/schema/types/v1", prefix = "types")
    })
    public static class FeatureBooked {

        /**
         * The option that was booked so its some duration at some price with a certain discount.
         */
        @Element(name = "option", required = false)
        public RawFeatureOption featureOption;

        /**
         * The group for the booking. This tells us if its a badge or upsell
         */
        @Attribute(name = "group")
        public String group;

        /**
         * The name of the feature option that was booked
         */
        @Attribute(name = "name")
        public String name;
    }

    /**
     * The type of target being purchased
     */
    @Attribute(name = "type")
    public String type;

    /**
     * The ux target being booked
     */
    @Attribute(name = "target")
    public String target;

    /**
     * The id of the item being purchased
     */
    @Attribute(name = "target-id")
    public String targetId;

    /**
     * The features being booked on
     */
    @Element(name = "feature-booked")
    public FeatureBooked featuresBooked;

    /**
     * Create an empty order item.  Required for serialization
     */
    public RawOrderItem() {

    }

    /**
     * Create a new order item using the following definition
     *
     * @param target The target that the order is being booked for
     * @param targetId The id of the target being represented
     * @param type The type of order grouping considered ("feature")
     */
    public RawOrderItem(String target, String targetId, String type, FeatureBooked featuresBooked) {
        // The parameters run target, targetId, type, unlike the field order, and all are Strings,
        // so swapped arguments compile. type, target, targetId and the booking are all required
        // when writing.
        this.featuresBooked = featuresBooked;
        this.target = target;
        this.targetId = targetId;
        this.type = type;
    }
}
