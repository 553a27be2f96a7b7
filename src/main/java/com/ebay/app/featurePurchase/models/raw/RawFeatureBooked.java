package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A booking for a feature whenever a new feature is selected as a part of a listing
 */
@Root(name = "feature-booked", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
public class RawFeatureBooked {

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

    /**
     * The option that was booked so its some duration at some price with a certain discount.
     */
    @Element(name = "option", required = false)
    public RawFeatureOption featureOption;

}
