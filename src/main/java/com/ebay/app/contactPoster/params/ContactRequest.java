/*
 * An immutable description of one reply to an ad's poster. It is assembled with the nested
 * Builder, which takes the ad in its constructor and lets the other fields be set in any order
 * before build copies them all. The sender's details, message, subject, reply template, phone
 * number, location and language are carried as given. The three include flags record whether
 * email, phone and SMS contact are included with the reply. No field is checked, so any unset
 * String or template is null and any unset flag is false.
 */
package com.ebay.app.contactPoster.params;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.contactPoster.models.ReplyTemplate;

public class ContactRequest{

    private final Ad ad;
    private final String senderName;
    private final String senderEmail;
    private final String message;
    private final ReplyTemplate replyTemplate;
    private final boolean includeEmail;
    private final boolean includePhone;
    private final boolean includeSms;
    private final String subject;
    private final String phoneNumber;
    private final String location;
    private final String language;

    /**
     * Copies every Builder field, so later setter calls on the Builder do not change an already
     * built request.
     */
    private ContactRequest(Builder builder) {
        ad = builder.ad;
        senderName = builder.senderName;
        senderEmail = builder.senderEmail;
        message = builder.message;
        replyTemplate = builder.replyTemplate;
        includeEmail = builder.includeEmail;
        includePhone = builder.includePhone;
        includeSms = builder.includeSms;
        subject = builder.subject;
        phoneNumber = builder.phoneNumber;
        location = builder.location;
        language = builder.language;
    }

    public Ad getAd() {
        return ad;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public String getMessage() {
        return message;
    }

    public ReplyTemplate getReplyTemplate() {
        return replyTemplate;
    }

    /**
     * Boolean getters are named with get rather than is.
     */
    public boolean getIncludePhone() {
        return includePhone;
    }

    public boolean getIncludeEmail() {
        return includeEmail;
    }

    public boolean getIncludeSms() {
        return includeSms;
    }

    public String getSubject() {
        return subject;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLocation() {
        return location;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Reusable: each build call creates a new request from the Builder's current values.
     */
    public static class Builder {
        private final Ad ad;
        private String senderName, senderEmail, message, subject, phoneNumber, location, language;
        private ReplyTemplate replyTemplate;
        private boolean includeEmail,includePhone,includeSms;

        /**
         * The ad is the only value fixed at construction; every other field keeps its Java default
         * until a setter is called.
         */
        public Builder(Ad ad) {
            this.ad = ad;
        }

        public Builder setSenderName(String senderName) {
            this.senderName = senderName;
            return this;
        }

        public Builder setSenderEmail(String senderEmail) {
            this.senderEmail = senderEmail;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setReplyTemplate(ReplyTemplate replyTemplate) {
            this.replyTemplate = replyTemplate;
            return this;
        }

        public Builder setIncludeEmail(boolean includeEmail) {
            this.includeEmail = includeEmail;
            return this;
        }

        public Builder setIncludePhone(boolean includePhone) {
            this.includePhone = includePhone;
            return this;
        }

        public Builder setIncludeSms(boolean includeSms) {
            this.includeSms = includeSms;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        /**
         * Performs no validation, so a request can be built with only the ad set.
         */
        public ContactRequest build() {
            return new ContactRequest(this);
        }
    }
}
