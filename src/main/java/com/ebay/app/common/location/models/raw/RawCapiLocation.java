/*
 * Simple XML maps one location element to public fields. Unknown elements are skipped, and a
 * missing optional element leaves its field at its initial value, null. Nested location elements
 * parse into this same type, so one parsed root holds a whole subtree.
 */
package com.ebay.app.common.location.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * XML model of one location of the location tree, with its child locations nested inside it.
 */
@Namespace(reference = "http://www.belrevex.com/schema/location/v1", prefix = "loc")
@Root(name = "location", strict = false)
public class RawCapiLocation {

    public RawCapiLocation() {
    }

    /**
     * Builds a location from its id alone and leaves every other field null.
     */
    public RawCapiLocation(String id) {
        this.mId = id;
    }

    /**
     * Unlike the other fields, the id is read from an attribute of the element itself.
     */
    @Attribute(name = "id", required = false)
    public String mId;

    @Element(name = "id-name", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/location/v1")
    public String mIdName;

    @Element(name = "localized-name", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/location/v1")
    public String mName;

    @Element(name = "latitude", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/location/v1")
    public String mLatitude;

    @Element(name = "longitude", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/location/v1")
    public String mLongitude;

    @Element(name = "parent-id", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/location/v1")
    public String mParentId;

    /** The names of the ancestors, as one text. */
    @Element(name = "bread-crumbs", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/location/v1")
    public String breadCrumbs;

    @Element(name = "region", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/location/v1")
    public RawRegion region;

    /**
     * Inline means the children are repeated location elements with no wrapper element around
     * them.
     */
    @ElementList(entry = "location", required = false, inline = true)
    @Namespace(reference = "http://www.belrevex.com/schema/location/v1")
    public List<RawCapiLocation> mChildLocations;

    /** The region that groups this location under its parent, or null when it has none. */
    public RawRegion getRegionOrNull() {
        // A region element whose text is blank, such as an empty region element, counts as no
        // region.
        return region != null && region.name != null && !region.name.isEmpty() ? region : null;
    }
}
