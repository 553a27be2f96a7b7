package com.ebay.app.messageBox.models;

import java.util.List;

import org.simpleframework.xml.a_2;
import org.simpleframework.xml.c;
import org.simpleframework.xml.e;
import org.simpleframework.xml.j;
import org.simpleframework.xml.n;

@n(a = "user-message", b = false)
@j(a = "http://www.belrevex.com/schema/user/v1", b = "user")
public class RawMessage {

    @a_2
    public String id;

    @c(a = "sender-id", c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String senderId;

    @c(a = "is-robot", b = false, c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public boolean isRobot;

    @c(a = "post-time-stamp", c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String postTimeStamp;

    /**
     * Defaults to an empty string, not null, when no content is set.
     */
    @c(a = "msg-content", c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String message = "";

    @c(a = "direction", c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String direction;

    /**
     * No initializer, so this stays null until a value is assigned.
     */
    @e(b = "link", e = false, f = true, g = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public List<RawMessageNavigationLink> links;
}
