package com.ebay.app.messageBox.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.a_2;
import org.simpleframework.xml.c;
import org.simpleframework.xml.e;
import org.simpleframework.xml.j;
import org.simpleframework.xml.n;

@n(a = "user-conversation", b = false)
@j(a = "http://www.belrevex.com/schema/user/v1", b = "user")
public class RawConversation {

    /**
     * The id attribute carries the name "uid".
     */
    @a_2(a = "uid", c = false)
    public String id;

    @a_2(c = false)
    public String version;

    @a_2(c = false)
    public String locale;

    @c(a = "ad-id")
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String adId;

    @c(a = "ad-owner-id")
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String adOwnerId;

    @c(a = "ad-owner-name", c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String adOwnerName;

    @c(a = "ad-owner-email", c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String adOwnerEmail;

    @c(a = "ad-replier-id", c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String adReplierId;

    @c(a = "ad-replier-name", c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String adReplierName;

    @c(a = "ad-replier-email", c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String adReplierEmail;

    @c(a = "ad-subject", c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String adSubject;

    @c(a = "ad-first-img-url", c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String adImgUrl;

    /**
     * The unread count is stored as text, so callers must parse it themselves.
     */
    @c(a = "num-unread-msg")
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public String unreadCount;

    /**
     * These primitive flags stay false when the value is absent.
     */
    @c(a = "flagged-buyer", c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public boolean buyerFlagged;

    @c(a = "flagged-seller", c = false)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public boolean sellerFlagged;

    /**
     * Starts as an empty list, so a conversation made by the no-arg constructor never holds null
     * here.
     */
    @e(b = "user-message", f = true)
    @j(a = "http://www.belrevex.com/schema/user/v1")
    public List<RawMessage> mRawMessages = new ArrayList<RawMessage>();

    public RawConversation() {
        // required by simpleXML
    }

    /**
     * The list is stored as given. A null argument leaves the field null, and the caller's list is
     * shared, not copied.
     */
    public RawConversation(@e(b = "user-message", f = true) List<RawMessage> rawMessages) {
        this.mRawMessages = rawMessages;
    }
}
