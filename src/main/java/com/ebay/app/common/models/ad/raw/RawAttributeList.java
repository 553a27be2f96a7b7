package com.ebay.app.common.models.ad.raw;

import com.ebay.app.common.models.Namespaces;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A list of attributes, as the attribute metadata calls answer and as an ad holds them.
 */
@Root(name = "attributes", strict = false)
@Namespace(reference = Namespaces.ATTRIBUTE, prefix = Namespaces.Prefix.ATTRIBUTE)
public class RawAttributeList {

    @ElementList(entry = "attribute", inline = true, required = false)
    @Namespace(reference = Namespaces.ATTRIBUTE, prefix = Namespaces.Prefix.ATTRIBUTE)
    public List<RawCapiAttribute> mAttributes;

    public RawAttributeList() {
    }

    public RawAttributeList(List<RawCapiAttribute> attributes) {
        mAttributes = attributes;
    }
}
