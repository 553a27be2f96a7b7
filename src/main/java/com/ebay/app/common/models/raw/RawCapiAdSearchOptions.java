/*
 * Simple XML binds the ads-search-options element of a search answer to these public fields.
 * Because strict is false, elements that are not declared here are skipped and do not fail the
 * parse. Every element is optional: an absent string stays null, and an absent pictureRequired
 * stays false.
 */
package com.ebay.app.common.models.raw;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The search that the server ran for a search request, as it reports it back.
 */
@Root(name = "ads-search-options", strict = false)
@Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
public class RawCapiAdSearchOptions {

    @Element(name = "q", required = false)
    @Namespace(reference = Namespaces.AD)
    public String q;

    @Element(name = "categoryId", required = false)
    @Namespace(reference = Namespaces.AD)
    public String categoryId;

    @Element(name = "locationId", required = false)
    @Namespace(reference = Namespaces.AD)
    public String locationId;

    /**
     * A primitive cannot show absence, so a missing element reads the same as a false one.
     */
    @Element(name = "pictureRequired", required = false)
    @Namespace(reference = Namespaces.AD)
    public boolean pictureRequired;
}
