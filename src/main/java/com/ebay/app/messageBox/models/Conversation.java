package com.ebay.app.messageBox.models;

import com.ebay.app.messageBox.chat.MessageLinkFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat state for one ad conversation. Equality and hash code depend only on the conversation id,
 * and messages are kept in send order by sort date.
 */
public class Conversation implements Comparable {

    protected String mAdId = "";
    protected String mAdTitle = "";
    protected String mAdCategoryId = "";
    protected String mAdImageUrl = "";

    protected String mConversationId;
    protected String mBuyerId;
    protected String mBuyerEmail;
    protected String mCounterPartyId;
    protected String mCounterPartyEmail;
    protected String mCounterPartyName;
    /**
     * A CopyOnWriteArrayList, so iterating it never throws ConcurrentModificationException while
     * another thread adds messages.
     */
    protected List<MBMessageInterface> mMessages = new CopyOnWriteArrayList<>();
    protected int mNumberOfUnreadMessages;
    protected boolean mMessagesPopulated;
    /**
     * Describes if the conversation originated locally (not coming from an update)
     */
    protected boolean mLocallyCreated;
    protected boolean mReportedByCounterParty;
    protected boolean mReportedByMe;
    private boolean mIsClosed;
    private boolean mIsBlocked;
    private String mAdLocationId;

    public boolean isLocallyCreated() {
        return mLocallyCreated;
    }

    public String getCounterPartyId() {
        return mCounterPartyId;
    }

    public void setCounterPartyId(String counterPartyId) {
        this.mCounterPartyId = counterPartyId;
    }

    public String getCounterPartyEmail() {
        return mCounterPartyEmail;
    }

    public String getBuyerEmail() {
        return mBuyerEmail;
    }

    public String getConversationId() {
        // Never returns null: a conversation with no id yet yields "".
        return mConversationId != null ? mConversationId : "";
    }

    public String getAdTitle() {
        return mAdTitle;
    }

    public String getAdCategoryId() {
        return mAdCategoryId;
    }

    public String getCounterPartyName() {
        return mCounterPartyName;
    }

    public int getNumberOfUnreadMessages() {
        return mNumberOfUnreadMessages;
    }

    public boolean thereAreUnreadMessages() {
        return mNumberOfUnreadMessages > 0;
    }

    public boolean haveMessagesPopulated() {
        return mMessagesPopulated;
    }

    public MBMessageInterface getLastMessageOrNull() {
        if (!mMessages.isEmpty()) {
            return mMessages.get(mMessages.size() - 1);
        }
        return null;
    }

    public MBChatMessage getLastChatMessageOrNull() {
        // Walks from the newest message back and returns the first chat, robot or image message,
        // skipping every other message type. An MBChatImage is an MBChatMessage, so both casts
        // hold.
        for (int i = mMessages.size() - 1; i > -1; i--) {
            MBMessageInterface messageInterfaceAtPosition = mMessages.get(i);
            if (messageInterfaceAtPosition.getMessageType() == MBMessageInterface.MBMessageType.CHAT_MESSAGE || messageInterfaceAtPosition.getMessageType() == MBMessageInterface.MBMessageType.ROBOT_MESSAGE) {
                return (MBChatMessage) messageInterfaceAtPosition;
            } else if (messageInterfaceAtPosition.getMessageType() == MBMessageInterface.MBMessageType.CHAT_IMAGE) {
                return (MBChatImage) messageInterfaceAtPosition;
            }
        }

        return null;
    }

    public String getAdImageUrl() {
        return mAdImageUrl;
    }

    public String getAdId() {
        return mAdId;
    }

    public List<MBMessageInterface> getConversationMessages() {
        return mMessages;
    }

    public String getBuyerId() {
        return mBuyerId;
    }

    public synchronized void setLastMessage(MBChatMessage message, boolean increaseUnreadCount) {
        // The duplicate check uses MBChatMessage.equals, which compares ids only. A link message
        // already stored as an MBChatImage with the same id still counts as present.
        if (!mMessages.contains(message)) {
            if (MessageLinkFilter.INSTANCE.isLinkMessage(message)) {
                MBChatImage img = new MBChatImage(message);
                mMessages.add(img);
            } else {
                mMessages.add(message);
            }
        }

        // The unread count grows even when the message was already in the list.
        if (increaseUnreadCount) {
            mNumberOfUnreadMessages++;
        }
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof Conversation) {
            Conversation another = (Conversation) o;

            // Newest last message sorts first, because the arguments are swapped. Returns 0 when o
            // is not a Conversation or either side has no messages.
            if (this.getLastMessageOrNull() != null && another.getLastMessageOrNull() != null) {
                return another.getLastMessageOrNull().getSortByDate().compareTo(this.getLastMessageOrNull().getSortByDate());
            }
        }

        return 0;
    }

    public boolean ownsMessageData(MessageData data) {
        // Conversations that came from an update match by conversation id only. Locally created
        // ones match by ad id and take over the incoming conversation id, since it can differ from
        // the one assigned locally.
        if (!isLocallyCreated()) {
            return data.getConversationId().equals(mConversationId);
        } else if (data.getAdId().equals(mAdId)) {
            // In case of first messages we don't check for conversation id here so we update it if it has changed
            if (!data.getConversationId().equals(mConversationId)) {
                updateConversationId(data.getConversationId(), null);
            }

            return true;
        }

        return false;
    }

    /**
     * updateInstance is used only as a flag: any non-null value clears the locally created state,
     * and its contents are never read. Equality and hash code follow the id, so re-keying changes
     * where this object falls in a hash-based collection.
     */
    public void updateConversationId(String conversationId, Conversation updateInstance) {
        mConversationId = conversationId;

        if (updateInstance != null) {
            mLocallyCreated = false;
        }
    }

    public boolean isReportedByMe() {
        return mReportedByMe;
    }

    public void setReportedByMe(boolean reportedByMe) {
        this.mReportedByMe = reportedByMe;
    }

    public boolean isReportedByCounterParty() {
        return mReportedByCounterParty;
    }

    public void setReportedByCounterParty(boolean reportedByM) {
        this.mReportedByCounterParty = reportedByM;
    }

    public boolean isReported() {
        return mReportedByCounterParty || mReportedByMe;
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    public boolean isBlocked() {
        return mIsBlocked;
    }

    public void setIsClosed(boolean closed) {
        this.mIsClosed = closed;
    }

    public void setIsBlocked(boolean blocked) {
        this.mIsBlocked = blocked;
    }

    public void setBuyerId(String buyerId) {
        mBuyerId = buyerId;
    }

    public void setBuyerEmail(String buyerEmail) {
        mBuyerEmail = buyerEmail;
    }

    public void setCounterPartyEmail(String counterPartyEmail) {
        mCounterPartyEmail = counterPartyEmail;
    }

    public void setConversationId(String conversationId) {
        mConversationId = conversationId;
    }

    public void setAdTitle(String adTitle) {
        mAdTitle = adTitle;
    }

    public void setAdCategoryId(String mAdCategoryId) {
        this.mAdCategoryId = mAdCategoryId;
    }

    public void setAdLocationId(String adLocationId) {
        mAdLocationId = adLocationId;
    }

    public String getAdLocationId(){
        return mAdLocationId;
    }

    public void setCounterPartyName(String counterPartyName) {
        mCounterPartyName = counterPartyName;
    }

    public void setNumberOfUnreadMessages(int numberOfUnreadMessages) {
        mNumberOfUnreadMessages = numberOfUnreadMessages;
    }

    public void setAdId(String adId) {
        mAdId = adId;
    }

    public void setHaveMessagesPopulated(boolean messagesPopulated) {
        mMessagesPopulated = messagesPopulated;
    }

    public void setAdImageUrl(String mAdImageUrl) {
        this.mAdImageUrl = mAdImageUrl;
    }

    /**
     * A locally created conversation is also marked as having its messages populated.
     */
    public void setAsLocallyCreated() {
        mLocallyCreated = true;
        mMessagesPopulated = true;
    }

    /**
     * Merges by message id, so a known id is replaced in place and a new one is appended. The
     * whole list is then sorted by sort date.
     */
    public void setConversationList(List<MBChatMessage> messages) {
        for (MBChatMessage message : messages) {
            addOrUpdateMessage(message);
        }

        sort(mMessages);
    }

    /**
     * This method replaces the message at its current position if it is already present, otherwise it appends it.<br>
     * Link messages are stored as images.
     */
    private void addOrUpdateMessage(MBMessageInterface newMessage) {
        // indexOf matches by id through MBChatMessage.equals.
        int messageIndex = mMessages.indexOf(newMessage);

        if (messageIndex > -1) {    // Replace message
            // Removing and inserting at the same index keeps the message's position until the sort
            // runs.
            mMessages.remove(messageIndex);
            if (newMessage instanceof MBChatMessage && MessageLinkFilter.INSTANCE.isLinkMessage((MBChatMessage) newMessage)) {
                mMessages.add(messageIndex, new MBChatImage((MBChatMessage) newMessage));
            } else {
                mMessages.add(messageIndex, newMessage);
            }
        } else {    // Append message
            if (newMessage instanceof MBChatMessage && MessageLinkFilter.INSTANCE.isLinkMessage((MBChatMessage) newMessage)) {
                mMessages.add(new MBChatImage((MBChatMessage) newMessage));
            } else {
                mMessages.add(newMessage);
            }
        }
    }

    /**
     * This method assumes any pending P2P payments are cancelled which is the case if:
     * - the counterparty reported this conversation
     * - the current user reported this conversation
     * - the conversation is blocked
     * - the conversation is closed
     */
    public boolean shouldAssumePendingPaymentsCancelled() {
        return isReported() || isBlocked() || isClosed();
    }

    /**
     * sort list of MBMessageInterface by sort date
     */
    public void sort(List<MBMessageInterface> messages) {
        // A null or empty list is left as is.
        if (messages == null || messages.size() == 0) {
            return;
        }

        // make copy of list
        List<MBMessageInterface> messagesCopy = new ArrayList<>(messages.size());
        messagesCopy.addAll(messages);

        // sort and reset
        Collections.sort(messagesCopy, (MBMessageInterface lhs, MBMessageInterface rhs)
                -> lhs.getSortByDate().compareTo(rhs.getSortByDate()));
        messages.clear();
        messages.addAll(messagesCopy);
    }

    /**
     * False when there is no chat, robot or image message.
     */
    public boolean wasLastMessageFromRobot(){
        boolean wasLastMessageFromRobot = false;
        MBChatMessage lastChatMessage = getLastChatMessageOrNull();
        if (lastChatMessage != null) {
            wasLastMessageFromRobot = lastChatMessage.isRobot();
        }
        return wasLastMessageFromRobot;
    }

    @Override
    public String toString(){
        return "ConversationId: " + mConversationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Conversation)) {
            return false;
        }

        Conversation other = (Conversation) o;
        return this.mConversationId.equals(other.mConversationId);
    }

    @Override
    public int hashCode() {
        return this.mConversationId.hashCode();
    }
}
