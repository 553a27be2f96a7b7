/*
 * Maps the root element of the location tree XML to its top-level locations, skipping unknown
 * content because parsing is not strict.
 */
package com.ebay.app.common.location.models.raw;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * XML model of the location tree: the top level locations.
 */
@Namespace(reference = "http://www.belrevex.com/schema/location/v1", prefix = "loc")
@Root(name = "locations", strict = false)
public class RawLocations {

    /**
     * Inline means each location element sits directly under the root; if none are present,
     * parsing still succeeds and the list stays null.
     */
    @ElementList(entry = "location", required = false, inline = true)
    @Namespace(reference = "http://www.belrevex.com/schema/location/v1")
    public List<RawCapiLocation> topLocations;
}
