package com.ebay.app.common.categories.models;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * XML model of a category's flags (the features that the category has).
 */
@Namespace(reference = "http://www.belrevex.com/schema/category/v1", prefix = "cat")
@Root(name = "flags", strict = false)
public class RawCategoryFlags {

    @ElementList(entry = "flag", required = false, inline = true)
    @Namespace(reference = "http://www.belrevex.com/schema/category/v1")
    public List<RawCategoryFlag> mList;
}
