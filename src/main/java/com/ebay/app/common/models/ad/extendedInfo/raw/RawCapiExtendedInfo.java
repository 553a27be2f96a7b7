package com.ebay.app.common.models.ad.extendedInfo.raw;

import com.ebay.app.common.models.Namespaces;
import com.ebay.app.common.models.ad.raw.RawCapiAd;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The extended information of an ad, as its extended-info link answers it: property groups; within
 * the ad itself, the links to it.
 */
@Root(name = "extended-info", strict = false)
@Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
public class RawCapiExtendedInfo {

    @Attribute(name = "locale", required = false)
    public String locale;

    @Attribute(name = "version", required = false)
    public String version;

    @Attribute(name = "parent-id", required = false)
    public String parentId;

    @ElementList(entry = "property-group", inline = true, required = false)
    @Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
    public List<RawAdPropertyGroup> propertyGroups;

    /** Within an ad: the links to its extended information, each named by its relation. */
    @ElementList(entry = "link", inline = true, required = false)
    @Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
    public List<RawCapiAd.Link> links;
}
