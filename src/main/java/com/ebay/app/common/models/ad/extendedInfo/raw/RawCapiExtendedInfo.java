package com.ebay.app.common.models.ad.extendedInfo.raw;

import com.ebay.app.common.models.Namespaces;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The extended information of an ad, as its extended-info link answers it: property groups.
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
}
