/*
 * Maps one category element of a Simple XML category document, with its child categories nested
 * recursively. Every field is optional, and the non-strict root lets unknown elements pass without
 * failing the parse.
 */
package com.ebay.app.common.categories.models;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * This class is XML Simple model of a single raw category.
 */
@Namespace(reference = "http://www.belrevex.com/schema/category/v1", prefix = "cat")
@Root(strict = false)
public class RawCapiCategory {

    public RawCapiCategory() {
    }

    /**
     * Sets only the id; all other fields stay null.
     */
    public RawCapiCategory(String id) {
        this.mId = id;
    }

    @Attribute(name = "id", required = false)
    public String mId;

    @Element(name = "id-name", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/category/v1")
    public String mIdName;

    @Element(name = "localized-name", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/category/v1")
    public String mName;

    /**
     * Inline list: child category elements sit directly inside this element, with no wrapper
     * element.
     */
    @ElementList(entry = "category", required = false, inline = true)
    @Namespace(reference = "http://www.belrevex.com/schema/category/v1")
    public List<RawCapiCategory> mChildCategories;

    @Element(name = "flags", required = false)
    public RawCategoryFlags mFlags;

    /**
     * Read as a string, not a number.
     */
    @Element(name = "max-location-level", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/category/v1")
    public String maxLocationLevel;

}
