/*
 * Maps a saved search to and from the API's XML in the user namespace. Each search parameter is a
 * param element whose name attribute and text content become Param's two fields. Every attribute
 * and element is optional, and because strict is false, unknown content is ignored.
 */
package com.ebay.app.search.models;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved search as the XML API sends and takes it: its id, name, creation time, whether its
 * alerts are on, its search parameters and the link of its search.
 */
@Root(name = "search-alert", strict = false)
@Namespace(reference = Namespaces.USER, prefix = Namespaces.Prefix.USER)
public class RawCapiSavedSearch {

    @Attribute(name = "id", required = false)
    public String id;

    @Element(name = "search-alert-name", required = false)
    @Namespace(reference = Namespaces.USER)
    public String name;

    @Element(name = "creation-date-time", required = false)
    @Namespace(reference = Namespaces.USER)
    public String creationDateTime;

    @Element(name = "enabled", required = false)
    @Namespace(reference = Namespaces.USER)
    public String enabled;

    /**
     * Starts as an empty list, so a search built in code, or parsed without a search-params
     * element, has no parameters rather than null.
     */
    @ElementList(name = "search-params", entry = "param", required = false)
    @Namespace(reference = Namespaces.USER)
    public List<Param> searchParams = new ArrayList<>();

    @Element(name = "search-link", required = false)
    @Namespace(reference = Namespaces.USER)
    public Link searchLink;

    @Root(name = "param", strict = false)
    @Namespace(reference = Namespaces.USER)
    public static class Param {
        @Attribute(name = "name", required = false)
        public String name;

        /**
         * The text inside the param element, not an attribute.
         */
        @Text(required = false)
        public String value;

        /**
         * Simple XML builds instances through this no-argument constructor while parsing.
         */
        public Param() {
        }

        /**
         * Used to build parameters in code, for example when sending a saved search.
         */
        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    @Root(name = "search-link", strict = false)
    public static class Link {
        /**
         * Only the link's href attribute is kept; other attributes are skipped because strict is
         * false.
         */
        @Attribute(name = "href", required = false)
        public String href;
    }
}
