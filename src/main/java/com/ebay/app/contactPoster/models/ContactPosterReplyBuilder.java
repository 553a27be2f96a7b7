/*
 * Collects a reply's fields through setters that each return the same builder, so calls chain,
 * then turns them into one of two wire models. buildReplyToAdConversation copies the ad id,
 * conversation id, e-mail, name and message and sets the direction to the owner. buildReplyToEmail
 * copies the ad id and attachment id and takes name, e-mail, message and phone either from the
 * setters or, when a template is set, from the template. Both builds can be called on the same
 * builder, and each call makes a new object.
 */
package com.ebay.app.contactPoster.models;

import com.ebay.app.search.models.MetaDataOption;

/**
 * Builds a reply to one ad, either as a chat conversation reply or as an e-mail reply. With a
 * template, the e-mail takes its fields from the template's values.
 */
public class ContactPosterReplyBuilder {

    private final String adId;
    private String emailAddress;
    private String phone;
    private String name;
    private String messageBody;
    private boolean sendCopy;
    private String attachmentId;
    private String conversationId;
    private ReplyTemplate template;

    /**
     * The ad id is fixed at construction; every other field stays null or false until its setter
     * runs, and an unset field goes out as null.
     */
    public ContactPosterReplyBuilder(String adId) {
        this.adId = adId;
    }

    public ContactPosterReplyBuilder setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        return this;
    }

    public ContactPosterReplyBuilder setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public ContactPosterReplyBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ContactPosterReplyBuilder setMessageBody(String messageBody) {
        this.messageBody = messageBody;
        return this;
    }

    public ContactPosterReplyBuilder setSendCopy(boolean sendCopy) {
        this.sendCopy = sendCopy;
        return this;
    }

    public ContactPosterReplyBuilder setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
        return this;
    }

    public ContactPosterReplyBuilder setConversationId(String conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    public ContactPosterReplyBuilder setTemplate(ReplyTemplate template) {
        this.template = template;
        return this;
    }

    /**
     * Phone, attachment id and template are not read here, so a conversation reply carries none of
     * them.
     */
    public RawReplyToAdConversation buildReplyToAdConversation() {
        RawReplyToAdConversation reply = new RawReplyToAdConversation();
        reply.adId = adId;
        reply.conversationId = conversationId;
        reply.email = emailAddress;
        reply.username = name;
        reply.message = messageBody;
        // Writes into the RawDirection that every RawReplyToAdConversation creates with itself, so
        // direction is not null at this point.
        reply.direction.value = "TO_OWNER";
        return reply;
    }

    public RawReplyToAdEmail buildReplyToEmail() {
        RawReplyToAdEmail reply = new RawReplyToAdEmail();
        reply.adId = adId;
        reply.attachmentId = attachmentId;
        // A set template wins for all four fields even where it lacks an option: that field then
        // becomes null and does not fall back to the setter's value.
        if (template != null) {
            reply.name = valueOf(template.getUsername());
            reply.email = valueOf(template.getReplyFromEmail());
            reply.message = valueOf(template.getReplyMessage());
            reply.phone = valueOf(template.getPhone());
        } else {
            reply.name = name;
            reply.email = emailAddress;
            reply.message = messageBody;
            reply.phone = phone;
        }
        return reply;
    }

    /**
     * Turns an absent option into null instead of failing, for example a template with no phone
     * option gives a null phone.
     */
    private static String valueOf(MetaDataOption option) {
        return option != null ? option.stringValue : null;
    }
}
