package com.ebay.app.userAccount.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The answer to a reply sent by e-mail. For a sender who is not logged in it carries the hashed
 * e-mail that identifies them for later replies.
 */
@Root(name = "reply-to-ad-response", strict = false)
public class ReplyToAdResponse {

    @Element(name = "hashed-user-email-hex", required = false)
    private String hashedUserEmailHex;

    public String getHashedUserEmailHex() {
        return hashedUserEmailHex;
    }
}
