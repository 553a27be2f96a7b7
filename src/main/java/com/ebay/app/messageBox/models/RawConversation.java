/*
 * Simple XML binding for one conversation element. Attributes hold the id, version and locale;
 * child elements hold ad and participant details, an unread count and flags; message elements
 * repeat inline. Because strict is false, the parser skips elements and attributes that are not
 * mapped here.
 */
package com.ebay.app.messageBox.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "user-conversation", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
public class RawConversation {

    /**
     * The XML attribute is named uid, but it maps to this field.
     */
    @Attribute(name = "uid", required = false)
    public String id;

    @Attribute(required = false)
    public String version;

    @Attribute(required = false)
    public String locale;

    /**
     * ad-id, ad-owner-id and num-unread-msg leave required at its default of true, so a
     * conversation missing any of them fails to deserialize.
     */
    @Element(name = "ad-id")
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String adId;

    @Element(name = "ad-owner-id")
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String adOwnerId;

    @Element(name = "ad-owner-name", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String adOwnerName;

    @Element(name = "ad-owner-email", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String adOwnerEmail;

    @Element(name = "ad-replier-id", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String adReplierId;

    @Element(name = "ad-replier-name", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String adReplierName;

    @Element(name = "ad-replier-email", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String adReplierEmail;

    @Element(name = "ad-subject", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String adSubject;

    @Element(name = "ad-first-img-url", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String adImgUrl;

    /**
     * Kept as the text received, not as a number.
     */
    @Element(name = "num-unread-msg")
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public String unreadCount;

    /**
     * Both flags are primitive booleans, so they stay false when the element is absent.
     */
    @Element(name = "flagged-buyer", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public boolean buyerFlagged;

    @Element(name = "flagged-seller", required = false)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public boolean sellerFlagged;

    /**
     * Inline means each message element sits directly under the conversation with no wrapper
     * element.
     */
    @ElementList(entry = "user-message", inline = true)
    @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    public List<RawMessage> mRawMessages = new ArrayList<RawMessage>();

    /**
     * The parser needs this no-arg constructor; with it, the message list starts empty.
     */
    public RawConversation() {
        // required by simpleXML
    }

    /**
     * The parameter annotation must match the field's annotation so that Simple XML can pair them.
     */
    public RawConversation(@ElementList(entry = "user-message", inline = true) List<RawMessage> rawMessages) {
        this.mRawMessages = rawMessages;
    }
}
