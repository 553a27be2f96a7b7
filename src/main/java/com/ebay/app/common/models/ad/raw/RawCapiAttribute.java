/*
 * Simple XML mapping for an attribute element: its descriptive data comes from XML attributes, and
 * its values and allowed choices come from repeated child elements. The four-argument constructor
 * builds an attribute to send, wrapping the single value in a ValueElement, while the empty one
 * serves reading. With strict=false anything not mapped is skipped.
 */
package com.ebay.app.common.models.ad.raw;

import com.ebay.app.common.models.Namespaces;
import com.ebay.app.common.models.ad.SupportedValue;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * An attribute of an ad or of a category's metadata, read from and written to the
 * attr:attribute XML element.
 */
@Root(name = "attribute", strict = false)
@Namespace(reference = Namespaces.ATTRIBUTE, prefix = Namespaces.Prefix.ATTRIBUTE)
public class RawCapiAttribute {

    @Attribute(name = "name", required = false)
    public String name;

    @Attribute(name = "type", required = false)
    public String type;

    @Attribute(name = "sub-type", required = false)
    public String subType;

    @Attribute(name = "localized-label", required = false)
    public String localizedLabel;

    @Attribute(name = "search-style", required = false)
    public String searchStyle;

    /**
     * The field is named search but maps the search-param attribute, so code must use this name
     * and not the XML one.
     */
    @Attribute(name = "search-param", required = false)
    public String search;

    @Attribute(name = "write", required = false)
    public String write;

    @Attribute(name = "read", required = false)
    public String read;

    @Attribute(name = "parent-name", required = false)
    public String parentName;

    @Attribute(name = "dependent-name", required = false)
    public String dependentName;

    /**
     * inline=true means each value element sits directly inside the attribute with no wrapping
     * list element; with none present the list stays null after reading.
     */
    @ElementList(entry = "value", inline = true, required = false)
    @Namespace(reference = Namespaces.ATTRIBUTE, prefix = Namespaces.Prefix.ATTRIBUTE)
    public List<ValueElement> mValueElements;

    /**
     * Allowed choices are read the same inline way as values; a missing list is null, not empty.
     */
    @ElementList(entry = "supported-value", inline = true, required = false)
    @Namespace(reference = Namespaces.ATTRIBUTE, prefix = Namespaces.Prefix.ATTRIBUTE)
    public List<SupportedValue> supportedValues;

    public RawCapiAttribute() {
    }

    /**
     * An attribute to send with an ad: one value of the given type.
     */
    public RawCapiAttribute(String name, String value, String type, String localizedLabel) {
        this.name = name;
        this.type = type;
        this.localizedLabel = localizedLabel;
        mValueElements = new ArrayList<>();
        // The value's localized-label is null, so when written the value element carries only its
        // text.
        mValueElements.add(new ValueElement(value, null));
    }

    /**
     * One value of an attribute: {@code <attr:value localized-label="Red">red</attr:value>}.
     */
    @Root(name = "value", strict = false)
    @Namespace(reference = Namespaces.ATTRIBUTE, prefix = Namespaces.Prefix.ATTRIBUTE)
    public static class ValueElement {

        @Text(required = false)
        public String mValue;

        @Attribute(name = "localized-label", required = false)
        public String localizedLabel;

        public ValueElement() {
        }

        public ValueElement(String value, String localizedLabel) {
            this.mValue = value;
            this.localizedLabel = localizedLabel;
        }
    }
}
