package com.ebay.app.search.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One field described by the server's metadata (a reply form's field, a search's price bound):
 * its label, its type ("STRING", "LONG", ...), whether it is required, whether it can be read and
 * written, and its value. stringValue holds what is sent for it.
 */
@Root(strict = false)
public class MetaDataOption {

    @Attribute(name = "localized-label", required = false)
    public String label;

    @Attribute(name = "type", required = false)
    public String type;

    /**
     * "required" or "true" when the field must be filled.
     */
    @Attribute(name = "required", required = false)
    public String requirement;

    @Attribute(name = "read", required = false)
    public String read;

    @Attribute(name = "write", required = false)
    public String write;

    /**
     * How searches may use the field; "unsupported" when they cannot filter by it.
     */
    @Attribute(name = "search-param", required = false)
    public String searchParam;

    @Element(name = "string-value", required = false)
    public String stringValue;

    @Element(name = "value", required = false)
    public String value;

    public MetaDataOption() {
    }

    public MetaDataOption(String label, String type, String requirement) {
        this.label = label;
        this.type = type;
        this.requirement = requirement;
    }

    public boolean isRequired() {
        return "required".equalsIgnoreCase(requirement) || "true".equalsIgnoreCase(requirement);
    }

    /**
     * Whether the app may send a value for the field.
     */
    public boolean isSupported() {
        return !"false".equalsIgnoreCase(write);
    }

    /**
     * Whether searches cannot filter by the field.
     */
    public boolean disabledForSearch() {
        return "false".equalsIgnoreCase(read) || "unsupported".equalsIgnoreCase(searchParam);
    }
}
