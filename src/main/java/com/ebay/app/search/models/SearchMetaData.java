/*
 * Maps an ads-search-options XML document, through Simple XML annotations, onto the search options
 * the user can set: sort, ad and price types, price bounds, distance, and attribute and dependent
 * attribute lists. The root is not strict, so unknown elements are skipped, and every element is
 * optional, so a missing element leaves its field null.
 */
package com.ebay.app.search.models;

import com.ebay.app.common.categories.models.RawDependentAttribute;
import com.ebay.app.common.models.ad.SupportedValuesContainer;
import com.ebay.app.common.models.ad.raw.RawCapiAttribute;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * Defines search settings, which are supported by ads search and can be configured by user.
 */
@Root(name = "ads-search-options", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/ad/v1", prefix = "ad")
@NamespaceList({
        @Namespace(reference = "http://www.belrevex.com/schema/ad/v1", prefix = "ad"),
        @Namespace(reference = "http://www.belrevex.com/schema/types/v1", prefix = "type"),
        @Namespace(reference = "http://www.belrevex.com/schema/attribute/v1", prefix = "attr")
})
public class SearchMetaData {

    @Element(name = "sortType", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public SupportedValuesContainer sortTypes;

    @Element(name = "adType", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public SupportedValuesContainer adTypes;

    @Element(name = "priceType", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public SupportedValuesContainer priceTypes;

    // Both price bounds must be present for isPriceRangeSearchSupported to report true.
    @Element(name = "maxPrice", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public MetaDataOption maxPrice;

    @Element(name = "minPrice", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public MetaDataOption minPrice;

    @Element(name = "distance", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/ad/v1")
    public SupportedValuesContainer distance;

    // Read from a wrapping dependent-attributes element with one dependent-attribute entry per
    // item; stays null when the wrapper is absent.
    @Namespace(reference = "http://www.belrevex.com/schema/attribute/v1")
    @ElementList(name = "dependent-attributes", entry = "dependent-attribute", required = false)
    public List<RawDependentAttribute> dependentAttributes;

    // Read from a wrapping attributes element with one attribute entry per item; stays null when
    // absent.
    @ElementList(name = "attributes", entry = "attribute", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/attribute/v1")
    public List<RawCapiAttribute> attributesList;

    // True only when both price bounds are present and neither is disabled for search; a single
    // bound is not enough.
    public boolean isPriceRangeSearchSupported() {
        return maxPrice != null && minPrice != null && !maxPrice.disabledForSearch() && !minPrice.disabledForSearch();
    }
}
