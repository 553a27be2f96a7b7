/*
 * Parses a feature-groups root into its list of RawPurchasableFeatureGroup entries.
 */
package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The feature groups the server offers for an ad.
 */
@Root(name = "feature-groups", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
@NamespaceList({
        // The types prefix is declared here so that nested group content using it resolves.
        @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat"),
        @Namespace(reference = "http://www.marketplace.example/schema/types/v1", prefix = "types")
})
public class RawPurchasableFeatureGroupList {

    // inline = true means the feature-group entries are direct children of the root; when none are
    // present the list stays null.
    @ElementList(entry = "feature-group", inline = true, required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public List<RawPurchasableFeatureGroup> supportedFeatureGroups;
}
