/*
 * Simple XML mapping that reads the ad-type wrapper and its single value child, both in the ad
 * namespace; a missing value leaves the field null rather than failing the read.
 */
package com.ebay.app.common.models.ad.raw;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Whether an ad offers or wants something: {@code <ad:ad-type><ad:value>OFFERED</ad:value></ad:ad-type>}.
 */
@Root(name = "ad-type", strict = false)
@Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
public class RawCapiAdType {

    @Element(name = "value", required = false)
    @Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
    public String value;

    public RawCapiAdType() {
    }

    public RawCapiAdType(String value) {
        this.value = value;
    }
}
