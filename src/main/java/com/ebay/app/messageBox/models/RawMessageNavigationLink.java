package com.ebay.app.messageBox.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * A link inside a chat message as the classifieds API sends it: the span of the text it covers
 * and where it leads (its type, and the parameters of that destination).
 */
@Root(name = "link", strict = false)
public class RawMessageNavigationLink {

    @Element(name = "start", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String start;

    @Element(name = "end", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String end;

    @Element(name = "type", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public RawLinkType type;

    @Element(name = "parameters", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String parameters;

    /** The destination's kind: "EXTERNAL" or "SEARCH". */
    public static class RawLinkType {
        @Attribute(name = "value", required = false)
        public String value;
    }
}
