/*
 * Simple XML binding of the reply-to-ad element that sends an e-mail reply, with plain string
 * fields in the reply namespace. Every element is optional, so a field left null does not have to
 * be written. ContactPosterReplyBuilder.buildReplyToEmail fills it from its setters or from a
 * template.
 */
package com.ebay.app.contactPoster.models;

import com.ebay.app.common.models.Namespaces;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The classifieds API's reply to an ad sent by e-mail to the ad's poster, with an optional
 * attachment uploaded before.
 */
@Root(name = "reply-to-ad", strict = false)
@Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
public class RawReplyToAdEmail {

    @Element(name = "ad-id", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public String adId;

    @Element(name = "reply-name", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public String name;

    @Element(name = "reply-email", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public String email;

    @Element(name = "reply-phone", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public String phone;

    @Element(name = "reply-message", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public String message;

    /**
     * The builder copies it whether or not a template is set, so an uploaded attachment goes with
     * the reply in both cases.
     */
    @Element(name = "attachment-id", required = false)
    @Namespace(reference = Namespaces.REPLY, prefix = Namespaces.Prefix.REPLY)
    public String attachmentId;
}
