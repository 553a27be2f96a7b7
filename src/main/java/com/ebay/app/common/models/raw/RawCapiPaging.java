package com.ebay.app.common.models.raw;

import com.ebay.app.common.models.Namespaces;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The paging of a list answer of the XML API: how many items were found in all, and links such
 * as the search on the public website.
 */
@Root(name = "paging", strict = false)
@Namespace(reference = Namespaces.TYPES, prefix = Namespaces.Prefix.TYPES)
public class RawCapiPaging {

    @Element(name = "numFound", required = false)
    @Namespace(reference = Namespaces.TYPES)
    public int numFound;

    @ElementList(entry = "link", inline = true, required = false)
    @Namespace(reference = Namespaces.TYPES)
    private List<RawCapiPagingLink> links;

    public List<RawCapiPagingLink> getLinks() {
        return links != null ? links : new ArrayList<RawCapiPagingLink>();
    }

    @Root(name = "link", strict = false)
    public static class RawCapiPagingLink {
        @Attribute(name = "rel", required = false)
        public String rel;

        @Attribute(name = "href", required = false)
        public String href;
    }
}
