package com.ebay.app.common.categories.models;

import com.ebay.app.common.models.ad.SupportedValue;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * One dependent-supported-value entry: a value of the parent attribute and the options that the
 * dependent attribute offers for it.
 */
@Root(strict = false)
public class RawDependentSupportedValue {
    @Attribute(required = false)
    public String value;

    @ElementList(entry = "supported-value", required = false, inline = true, empty = false)
    @Namespace(reference = "http://www.belrevex.com/schema/attribute/v1")
    public List<SupportedValue> supportedValues = new ArrayList<>();
}
