/*
 * Simple XML binding for one message inside a conversation. The id attribute is mandatory; sender,
 * robot flag, timestamp, content, direction and links are optional, and unmapped content is
 * ignored because strict is false.
 */
package com.ebay.app.messageBox.models;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "user-message", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
public class RawMessage {

    /**
     * The only required part of a message; parsing fails without it.
     */
    @Attribute
    public String id;

    @Element(name = "sender-id", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String senderId;

    @Element(name = "is-robot", data = false, required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public boolean isRobot;

    /**
     * The timestamp stays as raw text; it is not parsed into a date here.
     */
    @Element(name = "post-time-stamp", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String postTimeStamp;

    /**
     * Defaults to an empty string, so a message without content never yields null through this
     * binding.
     */
    @Element(name = "msg-content", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String message = "";

    @Element(name = "direction", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String direction;

    /**
     * Link elements repeat inline directly inside the message element.
     */
    @ElementList(entry = "link", required = false, inline = true, empty = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public List<RawMessageNavigationLink> links;
}
