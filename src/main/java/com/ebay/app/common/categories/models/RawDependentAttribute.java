/*
 * Maps a Simple XML element carrying name and dependent-name attributes and an inline list of
 * dependent-supported-value entries; unknown content is ignored because the root is non-strict.
 */
package com.ebay.app.common.categories.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RawDependentAttribute {
    @Attribute(required = false)
    public String name;

    @Attribute(name = "dependent-name", required = false)
    public String dependentName;

    /**
     * Starts as an empty list rather than null.
     */
    @ElementList(entry = "dependent-supported-value", required = false, inline = true, empty = false)
    @Namespace(reference = "http://www.belrevex.com/schema/attribute/v1")
    public List<RawDependentSupportedValue> mRawDependentSupportedValues = new ArrayList<>();
}
