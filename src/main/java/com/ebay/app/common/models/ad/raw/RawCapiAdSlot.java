/*
 * Simple XML mapping for an ad slot: the three optional child elements are read into the nested
 * types, and each of those takes its data only from XML attributes of its element. With
 * strict=false unknown elements and attributes are ignored, and a slot part that is missing leaves
 * its field and getter null.
 */
package com.ebay.app.common.models.ad.raw;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * An ad slot of a search result or an ad: partner listings in the results, a custom tab or an
 * inline slot in the ad's details. Each part is optional.
 */
@Root(name = "adSlot", strict = false)
@Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
public class RawCapiAdSlot {

    /**
     * XML names are case-sensitive, so the capital S in SrpTreebay must match the element exactly
     * as sent.
     */
    @Element(name = "SrpTreebay", required = false)
    @Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
    private RawSrpTreebay srpTreebay;

    @Element(name = "vipCustomTab", required = false)
    @Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
    private RawVipCustomTab vipCustomTab;

    @Element(name = "vipInline", required = false)
    @Namespace(reference = Namespaces.AD, prefix = Namespaces.Prefix.AD)
    private RawVipInline vipInline;

    public RawSrpTreebay getSrpTreebay() {
        return srpTreebay;
    }

    public RawVipCustomTab getVipCustomTab() {
        return vipCustomTab;
    }

    public RawVipInline getVipInline() {
        return vipInline;
    }

    /**
     * Only the searchUrl and itemUrl attributes are read; child elements of SrpTreebay are skipped
     * because strict is false.
     */
    @Root(strict = false)
    public static class RawSrpTreebay {
        @Attribute(name = "searchUrl", required = false)
        public String searchUrl;

        @Attribute(name = "itemUrl", required = false)
        public String itemUrl;
    }

    @Root(strict = false)
    public static class RawVipCustomTab {
        @Attribute(name = "id", required = false)
        public String id;

        @Attribute(name = "labelIcon", required = false)
        public String labelIcon;

        @Attribute(name = "labelText", required = false)
        public String labelText;

        @Attribute(name = "targetURL", required = false)
        public String targetURL;
    }

    /**
     * Position is kept as text; no number parsing happens here.
     */
    @Root(strict = false)
    public static class RawVipInline {
        @Attribute(name = "position", required = false)
        public String position;
    }
}
