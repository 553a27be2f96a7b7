/*
 * Holds one chat message in a conversation: its ids, sender, text, sent date, delivery status,
 * ownership and robot flags, plus a list of navigation links over ranges of the text. The message
 * type comes from the robot flag and the sort date is the sent date. Equality and hashing rest
 * only on the id, so two instances with the same id count as one message.
 */
package com.ebay.app.messageBox.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MBChatMessage implements MBMessageInterface {

    protected String mConversationId;
    protected String mId;
    protected String mSenderId;
    protected String mMessage;
    /**
     * Defaults to the creation time, and setSentDate ignores null, so a message keeps a date even
     * when none is supplied.
     */
    protected Date mSentDate = new Date();
    protected MBMessageStatus mStatus;
    protected boolean mMyMessage;
    protected boolean mIsRobot;
    private List<MBMessageNavigationLink> mMbMessageNavigationLinks = new ArrayList();

    public enum MBMessageStatus {
        CREATED,
        SENT,
        FAILED
    }

    @Override
    public MBMessageType getMessageType() {
        if (isRobot()) {
            return MBMessageType.ROBOT_MESSAGE;
        }
        return MBMessageType.CHAT_MESSAGE;
    }

    public String getConversationId() {
        return mConversationId;
    }

    public void setConversationId(String conversationId) {
        mConversationId = conversationId;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public void setSenderId(String senderId) {
        mSenderId = senderId;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public Date getSortByDate() {
        return mSentDate;
    }

    public void setSentDate(Date sentDate) {
        if (sentDate != null){
            mSentDate = sentDate;
        }
    }

    /**
     * A missing id is reported as an empty string, so two messages without ids compare equal in
     * equals.
     */
    public String getId() {
        return mId == null ? "" : mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public void setStatus(MBMessageStatus status) {
        mStatus = status;
    }

    public boolean isMyMessage() {
        return mMyMessage;
    }

    public void setMyMessage(boolean myMessage) {
        mMyMessage = myMessage;
    }

    public boolean isRobot() {
        return mIsRobot;
    }

    public void setIsRobot(boolean thisIsARobot) {
        mIsRobot = thisIsARobot;
    }

    public List<MBMessageNavigationLink> getMbMessageNavigationLinks() {
        return mMbMessageNavigationLinks;
    }

    public void setMbMessageNavigationLinks(List<MBMessageNavigationLink> mbMessageNavigationLinks) {
        mMbMessageNavigationLinks = mbMessageNavigationLinks;
    }

    /**
     * Always replaces the current list, leaving it empty for null or empty input. Start and end
     * are parsed as decimal integers, so "3" and "10" give the range 3 to 10, and a non-numeric
     * value throws NumberFormatException. A missing type becomes an empty string.
     */
    public void setMbMessageClickableSpansFromRawMessageLink(List<RawMessageNavigationLink> rawMessageNavigationLinks) {
        mMbMessageNavigationLinks = new ArrayList();
        if (rawMessageNavigationLinks != null && rawMessageNavigationLinks.size() > 0) {
            for (RawMessageNavigationLink link : rawMessageNavigationLinks) {
                mMbMessageNavigationLinks.add(new MBMessageNavigationLink(
                        Integer.valueOf(Integer.parseInt(link.start)),
                        Integer.valueOf(Integer.parseInt(link.end)),
                        link.type != null ? link.type.value : "",
                        link.parameters
                ));
            }
        }
    }

    public MBMessageStatus getStatus() {
        return mStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof MBChatMessage)) {
            return false;
        }

        MBChatMessage other = (MBChatMessage) o;

        return TextUtils.equals(this.getId(), other.getId());
    }

    @Override
    public int hashCode() {

        return this.getId() != null ? this.getId().hashCode() : 0;
    }
}
