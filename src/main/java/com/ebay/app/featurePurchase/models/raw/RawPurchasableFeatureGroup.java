package com.ebay.app.featurePurchase.models.raw;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * This is a raw purchasable feature group parsed from xml
 */
@Root(name = "feature-group", strict = false)
@NamespaceList({
        // longDescription and features are inline lists, so repeated "long-description" and
        // "feature" elements sit directly under the group and are collected in document order.
        // Options, by contrast, are wrapped in an "options" element. needsPurchaseOrder is a
        // Boolean object, so an absent attribute stays null. Every member is optional and may be
        // null after parsing.
        @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat"),
        @Namespace(reference = "http://www.marketplace.example/schema/types/v1", prefix = "types")
})
public class RawPurchasableFeatureGroup {

    /**
     * The type of group this represents.
     */
    @Attribute(name = "group", required = false)
    public String groupType;

    /**
     * The bundle option for this group
     */
    @Attribute(name = "bundle", required = false)
    public String bundle;

    /**
     * The ux target associated with these options
     */
    @Attribute(name = "target-id", required = false)
    public String targetId;

    /**
     * The name of the group being represented
     */
    @Attribute(name = "name", required = false)
    public String name;

    /**
     * The ux localized label for this purchase group
     */
    @Attribute(name = "localized-label", required = false)
    public String localizedLabel;

    /**
     * If the group isPurchaseOrderRequired
     */
    @Attribute(name = "needs-purchase-order", required = false)
    public Boolean needsPurchaseOrder;

    /**
     * The friendly text description for the object
     */
    @Element(name = "description", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public String description;

    /**
     * The friendly text long description for the object
     */
    @ElementList(entry="long-description", inline = true, required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public List<String> longDescription;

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

    /**
     * The list of features with this purchase group
     */
    @ElementList(name = "feature", inline = true, required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public List<RawPurchasableFeature> features;
}
