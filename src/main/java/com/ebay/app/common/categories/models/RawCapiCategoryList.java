/*
 * Maps the root of a Simple XML category document: an optional locale attribute plus the top-level
 * category elements, each parsed into a RawCapiCategory tree.
 */
package com.ebay.app.common.categories.models;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * This class is XML Simple model of the RawCategoryList.
 */
@Namespace(reference = "http://www.belrevex.com/schema/category/v1", prefix = "cat")
@Root(strict = false)
public class RawCapiCategoryList {

    @Attribute(required = false)
    public String locale;

    /**
     * Top-level category entries appear inline, directly under the root.
     */
    @ElementList(entry = "category", required = false, inline = true, empty = false)
    @Namespace(reference = "http://www.belrevex.com/schema/category/v1")
    public List<RawCapiCategory> topCategories;

}
