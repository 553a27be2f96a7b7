/*
 * Simple XML mapping for an ad's price frequency element; the value sits in the types namespace
 * while the wrapper uses the ad namespace, and strict=false lets reading skip any other child
 * elements.
 */
package com.ebay.app.common.models.ad.raw;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * How often the price of an ad is due (for example monthly rent).
 */
@Root(name = "price-frequency", strict = false)
@Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
public class RawCapiAdPriceFrequency {

    @Element(name = "value", required = false)
    @Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
    public String value;

    public RawCapiAdPriceFrequency() {
    }

    public RawCapiAdPriceFrequency(String value) {
        this.value = value;
    }
}
