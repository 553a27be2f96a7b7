package com.ebay.app.search.models;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's saved searches from the XML API, with the number of all of them.
 */
@Root(name = "search-alerts", strict = false)
@Namespace(reference = Namespaces.USER, prefix = Namespaces.Prefix.USER)
public class RawCapiSavedSearchList {

    @Element(name = "numFound", required = false)
    @Namespace(reference = Namespaces.TYPES)
    public int numFound;

    @ElementList(entry = "search-alert", inline = true, required = false)
    @Namespace(reference = Namespaces.USER)
    public List<RawCapiSavedSearch> searchAlerts = new ArrayList<>();
}
