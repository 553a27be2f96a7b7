/*
 * Simple XML binding of the reply-to-ad-conversation element in the reply namespace, used both for
 * writing and for reading. Each element is optional, and strict = false lets a read skip anything
 * the class does not name. The canned replies are kept as a list of RawQuickReply entries.
 */
package com.ebay.app.contactPoster.models;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.util.List;

/**
 * The classifieds API's reply-to-ad conversation: sent to reply in a chat, and read back as the
 * metadata that holds an ad's canned replies.
 */
@Root(name = "reply-to-ad-conversation", strict = false)
@Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
public class RawReplyToAdConversation {

    @Element(name = "ad-id", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public String adId;

    @Element(name = "conversation-id", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public String conversationId;

    @Element(name = "reply-email", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public String email;

    @Element(name = "reply-username", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public String username;

    @Element(name = "message", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public String message;

    /**
     * Starts as an empty RawDirection, so a writer can set direction.value at once without
     * creating the object first.
     */
    @Element(name = "reply-direction", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public RawDirection direction = new RawDirection();

    /**
     * Inline means the canned-reply entries sit straight under the root element with no wrapping
     * list element; when there are none, the field stays null rather than holding an empty list.
     */
    @ElementList(entry = "canned-reply", inline = true, required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public List<RawQuickReply> quickReplies;

    /** Who the message goes to: TO_OWNER or TO_BUYER. */
    public static class RawDirection {
        /**
         * Carried as an attribute, so the element is written in the form reply-direction
         * value="TO_OWNER".
         */
        @Attribute(name = "value", required = false)
        public String value;
    }

    /** One canned reply of the ad. */
    @Root(name = "canned-reply", strict = false)
    public static class RawQuickReply {
        /**
         * An int attribute: when it is absent the field stays 0, which a reader cannot tell apart
         * from an id of 0.
         */
        @Attribute(name = "id", required = false)
        public int id;

        /**
         * Read as it comes; nothing here sorts the list by this value, and when the attribute is
         * absent the field is 0.
         */
        @Attribute(name = "order", required = false)
        public int order;

        /**
         * The reply's text is the element's text content, not a child element.
         */
        @Text(required = false)
        public String value;
    }
}
