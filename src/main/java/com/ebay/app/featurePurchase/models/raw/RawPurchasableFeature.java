package com.ebay.app.featurePurchase.models.raw;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * A single purchasable feature inside a feature group. All members are optional. isAvailable and
 * isFee may carry only a default, so read both parts of BooleanWithDefault. The options are
 * wrapped in an "options" element with one "option" entry each. Unknown elements are ignored
 * because of strict=false.
 */
@Root(name = "feature", strict = false)
@NamespaceList({
        @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat"),
        @Namespace(reference = "http://www.marketplace.example/schema/types/v1", prefix = "types")
})
public class RawPurchasableFeature {

    /**
     * The name of the feature being represented
     */
    @Attribute(name = "name", required = false)
    public String name;

    /**
     * The friendly text description for the object
     */
    @Element(name = "description", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public String description;

    /**
     * The friendly text long description for the object
     */
    @Element(name = "long-description", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public String longDescription;

    /**
     * Is this a valid purchase option?
     */
    @Element(name = "is-available", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public BooleanWithDefault isAvailable;

    /**
     * Is this a fee?
     */
    @Element(name = "is-fee", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public BooleanWithDefault isFee;

    /**
     * The list of options available for this feature
     */
    @ElementList(name = "options", entry = "option", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public List<RawFeatureOption> options;

}
