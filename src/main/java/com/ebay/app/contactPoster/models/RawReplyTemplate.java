/*
 * Simple XML binding of the reply-to-ad element in the reply namespace. Parsing is lenient: strict
 * = false skips content the class does not name, and every element is optional, so a missing one
 * leaves its field null. Each field holds a MetaDataOption, not a plain string, so a caller that
 * wants the text reads the option's value.
 */
package com.ebay.app.contactPoster.models;

import com.ebay.app.common.models.Namespaces;
import com.ebay.app.search.models.MetaDataOption;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The metadata of a reply to an ad: one field description per element of {@link RawReplyToAdEmail}
 * (label, whether it is required, a value to start with).
 */
@Root(name = "reply-to-ad", strict = false)
@Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
public class RawReplyTemplate {

    @Element(name = "ad-id", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public MetaDataOption adId;

    /**
     * Named reply-name here, the same as in RawReplyToAdEmail, while RawReplyToAdConversation uses
     * reply-username for the sender's name.
     */
    @Element(name = "reply-name", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public MetaDataOption username;

    @Element(name = "reply-email", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public MetaDataOption replyFromEmail;

    @Element(name = "reply-message", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public MetaDataOption replyMessage;

    @Element(name = "reply-phone", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public MetaDataOption phone;

    @Element(name = "attachment-id", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public MetaDataOption attachmentId;
}
