/*
 * Maps a feature-namespace option element onto public fields through Simple XML. strict = false
 * lets the parser skip child elements this class does not declare, and required = false on every
 * member lets a missing one stay null.
 */
package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * One way to buy a feature: how long it runs and what it costs. All members are optional.
 */
@Root(name = "option", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
@NamespaceList({
        // Declares both prefixes on the option element, so the feat-qualified children and the
        // types namespace resolve here.
        @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat"),
        @Namespace(reference = "http://www.marketplace.example/schema/types/v1", prefix = "types")
})
public class RawFeatureOption {

    // The id is an attribute, so it is read without a namespace.
    @Attribute(name = "id", required = false)
    public String id;

    @Element(name = "description", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public String description;

    @Element(name = "caption", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public String caption;

    // The nested duration element is parsed by RawFeatureDuration.
    @Element(name = "duration", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public RawFeatureDuration featureDuration;

    // The nested price element is parsed into RawFeaturePrice.
    @Element(name = "feature-price", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public RawFeaturePrice featurePrice;
}
