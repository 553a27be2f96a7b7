/*
 * Simple XML binding for the root of a conversation list: optional version and locale attributes,
 * plus conversation elements placed directly under the root.
 */
package com.ebay.app.messageBox.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "user-converstions", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
public class RawConversationList {

    @Attribute(required = false)
    public String version;

    @Attribute(required = false)
    public String locale;

    /**
     * Not required, so a root with no conversation elements still parses.
     */
    @ElementList(entry = "user-conversation", required = false, inline = true)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public List<RawConversation> mRawConversations = new ArrayList<RawConversation>();

    public RawConversationList() {
    }

    /**
     * The parameter annotation mirrors the field's annotation so the parser can match them.
     */
    public RawConversationList(@ElementList(entry = "user-conversation", inline = true) List<RawConversation> conversations) {
        mRawConversations = conversations;
    }
}
