/*
 * Carries one reply from the screen that gathers it to the code that sends it, as a set of values
 * that cannot change. The private constructor means that build() on the nested builder is the only
 * way to make one. build() copies the builder's current values, so a builder can be changed and
 * built again without affecting objects it built before. Nothing is checked: any field may still
 * be null, and the flags are false unless set.
 */
package com.ebay.app.contactPoster.models.raw;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.contactPoster.models.ReplyTemplate;

/**
 * What a reply to an ad carries from the reply form (or the attachment upload) to the repository
 * that sends it.
 */
public class ReplyToAdData {

    private final Ad ad;
    private final String attachmentId;
    private final String fileName;
    private final String name;
    private final String email;
    private final String message;
    private final String phone;
    /**
     * Set on its own and not worked out from templateData, so it can be true while templateData is
     * null, or the other way round.
     */
    private final boolean useReplyTemplate;
    private final ReplyTemplate templateData;
    private final boolean sendCopy;
    /**
     * Only carried along: this class does not check name or phone against it.
     */
    private final boolean namePhoneRequired;
    private final String channelId;

    /**
     * A field-by-field copy; a field added to the builder stays empty here until it is copied in
     * this constructor too.
     */
    private ReplyToAdData(ReplyToAdDataBuilder builder) {
        ad = builder.ad;
        attachmentId = builder.attachmentId;
        fileName = builder.fileName;
        name = builder.name;
        email = builder.email;
        message = builder.message;
        phone = builder.phone;
        useReplyTemplate = builder.useReplyTemplate;
        templateData = builder.templateData;
        sendCopy = builder.sendCopy;
        namePhoneRequired = builder.namePhoneRequired;
        channelId = builder.channelId;
    }

    public Ad getAd() {
        return ad;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public String getPhone() {
        return phone;
    }

    public boolean shouldUseReplyTemplate() {
        return useReplyTemplate;
    }

    public ReplyTemplate getTemplateData() {
        return templateData;
    }

    public boolean shouldSendCopy() {
        return sendCopy;
    }

    public boolean isNamePhoneRequired() {
        return namePhoneRequired;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Each setter overwrites the earlier value and returns this; a value that is never set stays
     * null or false.
     */
    public static class ReplyToAdDataBuilder {
        private Ad ad;
        private String attachmentId;
        private String fileName;
        private String name;
        private String email;
        private String message;
        private String phone;
        private boolean useReplyTemplate;
        private ReplyTemplate templateData;
        private boolean sendCopy;
        private boolean namePhoneRequired;
        private String channelId;

        public ReplyToAdDataBuilder ad(Ad ad) {
            this.ad = ad;
            return this;
        }

        public ReplyToAdDataBuilder attachmentId(String attachmentId) {
            this.attachmentId = attachmentId;
            return this;
        }

        public ReplyToAdDataBuilder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public ReplyToAdDataBuilder name(String name) {
            this.name = name;
            return this;
        }

        public ReplyToAdDataBuilder email(String email) {
            this.email = email;
            return this;
        }

        public ReplyToAdDataBuilder message(String message) {
            this.message = message;
            return this;
        }

        public ReplyToAdDataBuilder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public ReplyToAdDataBuilder useReplyTemplate(boolean useReplyTemplate) {
            this.useReplyTemplate = useReplyTemplate;
            return this;
        }

        public ReplyToAdDataBuilder templateData(ReplyTemplate templateData) {
            this.templateData = templateData;
            return this;
        }

        public ReplyToAdDataBuilder sendCopy(boolean sendCopy) {
            this.sendCopy = sendCopy;
            return this;
        }

        public ReplyToAdDataBuilder namePhoneRequired(boolean namePhoneRequired) {
            this.namePhoneRequired = namePhoneRequired;
            return this;
        }

        public ReplyToAdDataBuilder channelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        /**
         * Builds with whatever has been set, even with no ad at all.
         */
        public ReplyToAdData build() {
            return new ReplyToAdData(this);
        }
    }
}
