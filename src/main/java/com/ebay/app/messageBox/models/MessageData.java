package com.ebay.app.messageBox.models;

/**
 * A chat message as a push notification carries it. The notification text reads
 * "sender name: message"; the name and the message are taken from it.
 */
public class MessageData {

    private static final String SEPARATOR = ": ";

    private String conversationId;
    private String adId;
    private String adImageUrl;
    private String adTitle;
    private String senderId;
    private String rawNotificationText;
    private boolean robot;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getRawNotificationText() {
        return rawNotificationText;
    }

    public void setRawNotificationText(String rawNotificationText) {
        this.rawNotificationText = rawNotificationText;
    }

    public boolean isRobot() {
        return robot;
    }

    public void setIsRobot(boolean robot) {
        this.robot = robot;
    }

    /** The sender's name: the text before the first ": ", or "" when there is none. */
    public String getUsername() {
        if (rawNotificationText == null) {
            return "";
        }
        int index = rawNotificationText.indexOf(SEPARATOR);
        return index < 0 ? "" : rawNotificationText.substring(0, index);
    }

    /** The message: the text after the first ": ", or the whole text when there is none. */
    public String getMessageText() {
        if (rawNotificationText == null) {
            return "";
        }
        int index = rawNotificationText.indexOf(SEPARATOR);
        return index < 0 ? rawNotificationText : rawNotificationText.substring(index + SEPARATOR.length());
    }
}
